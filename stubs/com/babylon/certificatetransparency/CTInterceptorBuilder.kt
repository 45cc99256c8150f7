// Stand-in for the certificate-transparency library's interceptor DSL: only the host patterns
// (`+"*.*"`) that this app gives. The stand-in interceptor checks no certificate logs (there are
// none here): it passes every request on and keeps the host patterns it was built with.
package com.babylon.certificatetransparency

import okhttp3.Interceptor
import okhttp3.Response

class CTInterceptorBuilder {
  internal val includeHosts = mutableListOf<String>()

  operator fun String.unaryPlus() {
    includeHosts.add(this)
  }
}

class CertificateTransparencyInterceptor internal constructor(val includeHosts: List<String>) : Interceptor {
  /**
   * The library's interceptor instead checks the server's certificate-transparency proofs for
   * matching hosts before proceeding.
   */
  override fun intercept(chain: Interceptor.Chain): Response = chain.proceed(chain.request())
}

fun certificateTransparencyInterceptor(init: CTInterceptorBuilder.() -> Unit = {}): Interceptor =
  CertificateTransparencyInterceptor(CTInterceptorBuilder().apply(init).includeHosts.toList())
