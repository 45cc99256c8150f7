/*
 * Builds the OkHttp client that React Native's networking module uses, adding certificate
 * transparency checks to its connections.
 */
package com.taldavel

import com.babylon.certificatetransparency.certificateTransparencyInterceptor
import com.facebook.react.modules.network.OkHttpClientFactory
import com.facebook.react.modules.network.ReactCookieJarContainer
import okhttp3.OkHttpClient

class CertTransparency : OkHttpClientFactory {
  override fun createNewNetworkModuleClient(): OkHttpClient {
    val certificateTransparencyInterceptor = certificateTransparencyInterceptor {
      +"*.*"
    }

    // A network interceptor sees the actual connection, so the check applies to responses fetched
    // from the network rather than to cached ones.
    return OkHttpClient()
      .newBuilder()
      .cookieJar(ReactCookieJarContainer())
      .addNetworkInterceptor(certificateTransparencyInterceptor)
      .build()
  }
}
