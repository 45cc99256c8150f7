// Stand-in for React Native's OkHttpClientProvider: holds the app's client factory and the client
// the network module uses.
package com.facebook.react.modules.network;

import androidx.annotation.Nullable;

import okhttp3.OkHttpClient;

public class OkHttpClientProvider {
  @Nullable private static OkHttpClientFactory factory;
  @Nullable private static OkHttpClient client;

  public static synchronized void setOkHttpClientFactory(@Nullable OkHttpClientFactory clientFactory) {
    factory = clientFactory;
    client = null;
  }

  public static synchronized OkHttpClient getOkHttpClient() {
    if (client == null) client = createClient();
    return client;
  }

  public static OkHttpClient createClient() {
    OkHttpClientFactory current = factory;
    if (current != null) return current.createNewNetworkModuleClient();
    // Unlike React Native, which sets zero (no) timeouts here, this keeps OkHttp's default
    // timeouts.
    return new OkHttpClient.Builder().cookieJar(new ReactCookieJarContainer()).build();
  }
}
