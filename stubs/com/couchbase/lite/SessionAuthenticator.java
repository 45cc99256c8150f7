// Stand-in for Couchbase Lite's SessionAuthenticator: a session ID sent as the session cookie.
package com.couchbase.lite;

public class SessionAuthenticator extends Authenticator {
  final String sessionID;

  public SessionAuthenticator(String sessionID) {
    this.sessionID = sessionID;
  }
}
