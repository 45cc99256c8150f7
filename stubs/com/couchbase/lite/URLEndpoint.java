// Stand-in for Couchbase Lite's URLEndpoint: a ws: or wss: URL of a sync server.
package com.couchbase.lite;

import java.net.URI;

public class URLEndpoint implements Endpoint {
  private final URI url;

  public URLEndpoint(URI url) {
    if (!"ws".equalsIgnoreCase(url.getScheme()) && !"wss".equalsIgnoreCase(url.getScheme())) {
      throw new IllegalArgumentException("The URL scheme must be ws or wss: " + url);
    }
    this.url = url;
  }

  public URI getURL() { return url; }

  @Override
  public String toString() { return "URLEndpoint{url=" + url + "}"; }
}
