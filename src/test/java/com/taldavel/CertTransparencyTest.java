/*
 * The OkHttp client that CertTransparency builds for React's network module is checked here. It
 * must have React's cookie jar and one network interceptor, the certificate transparency
 * interceptor with the include pattern "*.*". A call to a local MockWebServer must then return the
 * queued body.
 */
package com.taldavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.babylon.certificatetransparency.CertificateTransparencyInterceptor;
import com.facebook.react.modules.network.ReactCookieJarContainer;

import java.util.Collections;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;

public class CertTransparencyTest {
  @Test
  public void factoryClientHasCookieJarAndInterceptorAndReachesALocalServer() throws Exception {
    OkHttpClient client = new CertTransparency().createNewNetworkModuleClient();
    assertTrue(client.cookieJar() instanceof ReactCookieJarContainer);
    assertEquals(1, client.networkInterceptors().size());
    assertEquals(Collections.singletonList("*.*"),
        ((CertificateTransparencyInterceptor) client.networkInterceptors().get(0)).getIncludeHosts());

    // The server binds to loopback on port 0, so the system picks a free port. The call runs over
    // plain HTTP, which shows that the interceptor lets a response without TLS through.
    try (MockWebServer server = new MockWebServer()) {
      server.enqueue(new MockResponse().setBody("ok"));
      server.start(java.net.InetAddress.getLoopbackAddress(), 0);
      try (Response response = client.newCall(new Request.Builder().url(server.url("/ping")).build()).execute()) {
        assertEquals(200, response.code());
        assertEquals("ok", response.body().string());
      }
    }
  }
}
