package com.zenlavo.deeplink

import android.net.Uri
import com.squareup.moshi.Moshi
import java.io.IOException
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * Client SDK for resolving deep links to their payload values.
 *
 * Create an instance with [Builder], then call [getDeepLinkPayload] with a full deep link URL.
 */
class DeepLinkSdk private constructor(
  private val service: DeepLinkService,
  private val productKey: String,
  private val linkHosts: List<String>,
) {
  /**
   * Resolves the payload for this [deepLinkUrl] via the deep link service.
   *
   * @param deepLinkUrl These URLs should be of the format "https://host/dl/{linkId}", or
   * "https://host/{linkId}" for the mobile-event hosts.
   *
   * @return The payload stored for this link, or null if the response has no body
   *
   * @throws DeepLinkValidationException For an invalid [deepLinkUrl]
   * @throws DeepLinkServiceException For an unsuccessful server response
   * @throws IOException For network issues
   */
  @Throws(IOException::class)
  fun getDeepLinkPayload(deepLinkUrl: String): Map<String, String>? {
    // Blocking call: execute() runs the request on the calling thread, so call this off the
    // Android main thread.
    val linkId = extractLinkId(deepLinkUrl)
    val response = service.getDeepLinkPayload(linkId = linkId, productKey = productKey).execute()
    if (!response.isSuccessful) {
      // The error body is handed over unread inside the exception, so whoever catches it decides
      // when to read or close it.
      throw DeepLinkServiceException(httpCode = response.code(), errorBody = response.errorBody())
    }
    // Retrofit yields a null body for 204 and 205 responses, which is why the return type is
    // nullable.
    return response.body()
  }

  /**
   * Builder for [DeepLinkSdk]. You can provide either a [retrofit] instance or a [baseUrl].
   */
  class Builder {
    private var retrofit: Retrofit? = null
    private var baseUrl: String? = null
    private var okHttpClient: OkHttpClient? = null
    private var productKey: String? = null
    private var linkHosts: List<String>? = null
    private var service: DeepLinkService? = null

    /**
     * Provide a fully configured Retrofit instance; used instead of [baseUrl].
     */
    fun retrofit(retrofit: Retrofit) = apply { this.retrofit = retrofit }

    /**
     * Provide a custom base URL.
     */
    fun baseUrl(url: String) = apply { this.baseUrl = url }

    /**
     * (Optional) [OkHttpClient] instance to use when creating the [retrofit].
     */
    fun okHttpClient(client: OkHttpClient) = apply { this.okHttpClient = client }

    /**
     * The value to send in cvt-mobile-product-key header.
     */
    fun productKey(productKey: String) = apply { this.productKey = productKey }

    /**
     * The host which is able to interpret links of the provided format to extract their ID.
     */
    fun linkHost(linkHost: String) = apply { this.linkHosts = listOf(linkHost) }

    /**
     * The hosts which are able to interpret links of the provided format to extract their ID.
     */
    fun linkHosts(vararg linkHosts: String) = apply { this.linkHosts = linkHosts.toList() }

    /**
     * (Optional) Supply your own [DeepLinkService] instance (takes precedence over Retrofit/baseUrl).
     */
    fun service(service: DeepLinkService) = apply { this.service = service }

    fun build(): DeepLinkSdk {
      val key = productKey
      // isNullOrBlank also smart-casts key to a non-null String for the constructor below.
      require(!key.isNullOrBlank()) { "productKey must not be blank" }
      val hosts = linkHosts
      require(hosts != null) { "linkHosts must not be null" }
      require(hosts.isNotEmpty()) { "linkHosts must not be empty" }
      require(hosts.all { it.isNotBlank() }) { "linkHosts must not contain blank host entries" }
      // Precedence is service, then retrofit, then baseUrl; baseUrl is only checked when neither
      // of the first two was given.
      val svc: DeepLinkService = service ?: (retrofit?.create(DeepLinkService::class.java)
        ?: createService(baseUrl))
      return DeepLinkSdk(
        service = svc,
        productKey = key,
        linkHosts = hosts,
      )
    }

    private fun createService(baseUrl: String?): DeepLinkService {
      val retrofitInstance = retrofit ?: run {
        // toHttpUrlOrNull returns null for anything that is not a parseable http or https URL, so
        // bad input fails here instead of inside Retrofit.
        require(baseUrl != null && baseUrl.toHttpUrlOrNull() != null) {
          "baseUrl must be a valid, non-null URL"
        }
        // Without a supplied client, each built SDK gets its own new OkHttpClient.
        val client = okHttpClient ?: OkHttpClient.Builder().build()
        Retrofit.Builder()
          .baseUrl(baseUrl)
          .addConverterFactory(MoshiConverterFactory.create(Moshi.Builder().build()))
          .client(client)
          .build()
      }
      return retrofitInstance.create(DeepLinkService::class.java)
    }
  }

  /**
   * Extracts the linkId from a deep link URL of the form https://host/dl/{linkId}, or
   * https://host/{linkId} for the mobile-event hosts.
   */
  private fun extractLinkId(deepLinkUrl: String): String = try {
    require(deepLinkUrl.isNotBlank()) { "link must not be blank" }
    val uri = Uri.parse(deepLinkUrl)
    require(uri.scheme == "https") { "link scheme must be https but was ${uri.scheme}" }
    // Exact, case-sensitive match against the configured hosts, so the two hard-coded hosts below
    // are only reached if they are also listed.
    require(linkHosts.contains(uri.host)) { "link host must be in $linkHosts but was ${uri.host}" }
    if (uri.host == "app-links-test.example" || uri.host == "app-links.example") {
      require(uri.pathSegments.size == 1 && uri.pathSegments[0].isNotBlank()) {
        "link path must be of format \"/{linkId}\" for mobile-event hosts"
      }
      uri.pathSegments[0]
    } else {
      require(uri.pathSegments.size == 2 && uri.pathSegments[0] == "dl") {
        "link path must be of format \"/dl/{linkId}\""
      }
      uri.pathSegments[1]
    }
  } catch (e: Exception) {
    // Every failure, including IllegalArgumentException from the require checks, reaches callers
    // only as DeepLinkValidationException.
    throw DeepLinkValidationException(e)
  }
}
