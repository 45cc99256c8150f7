/*
 * Turns a tapped link into an Outcome for the deep link module. DefaultLinkResolver builds the SDK
 * client from an OkHttpClient, base URL, product key and link hosts, and resolveLink then uses
 * that client to fetch one link's payload. resolveLink turns the three SDK failures it catches
 * into Outcome.Error, each with its own numeric code. A null SDK, an empty host list or an intent
 * without a link ends quietly as NoAction.
 */
package app.outcome

import com.zenlavo.deeplink.DeepLinkSdk
import com.zenlavo.deeplink.DeepLinkServiceException
import com.zenlavo.deeplink.DeepLinkValidationException
import java.io.IOException
import okhttp3.OkHttpClient

/**
 * Builds the [DeepLinkSdk] that resolves links against the service at a base URL.
 */
interface LinkResolver {
    fun resolve(httpClient: OkHttpClient, baseUrl: String, productKey: String, linkHosts: List<String>): DeepLinkSdk?
}

class DefaultLinkResolver : LinkResolver {
    // A configuration the builder refuses (blank key or host, unparseable base URL) gives no SDK.
    override fun resolve(httpClient: OkHttpClient, baseUrl: String, productKey: String, linkHosts: List<String>): DeepLinkSdk? =
        try {
            DeepLinkSdk.Builder()
                .okHttpClient(httpClient)
                .baseUrl(baseUrl)
                .productKey(productKey)
                .linkHosts(*linkHosts.toTypedArray())
                .build()
        } catch (_: IllegalArgumentException) {
            null
        }
}

/**
 * Resolves one intent's link through the SDK. Blocking: call it off the main thread.
 * No SDK, no configured host or an intent without a link gives [Outcome.NoAction].
 */
fun resolveLink(deepLinkSdk: DeepLinkSdk?, linkHosts: List<String>, uri: String?, intentHost: String?): Outcome {
    // A null SDK is what DefaultLinkResolver returns for a refused configuration, so such a setup
    // ends here with no error sent.
    if (deepLinkSdk == null || linkHosts.isEmpty()) return Outcome.NoAction
    // Both the link and the intent host must be non-blank, though only the link itself is passed
    // to the SDK.
    if (uri.isNullOrBlank() || intentHost.isNullOrBlank()) return Outcome.NoAction

    return try {
        val payload = deepLinkSdk.getDeepLinkPayload(uri)
        // A null payload still counts as success, with an empty map as its data.
        Outcome.Success(uri, payload ?: emptyMap<String, String>())
    } catch (e: DeepLinkValidationException) {
        Outcome.Error("Invalid deep link: ${e.cause?.message ?: e.message}", ERROR_INVALID_LINK)
    } catch (e: DeepLinkServiceException) {
        // The error body is closed because its content is not read here; only the HTTP status goes
        // into the message.
        e.errorBody?.close()
        Outcome.Error("Deep link service answered HTTP ${e.httpCode}", ERROR_SERVICE)
    } catch (e: IOException) {
        Outcome.Error("Network error while resolving deep link: ${e.message}", ERROR_NETWORK)
    }
}

// Follow the module's configuration codes 2001 and 2002.
private const val ERROR_INVALID_LINK = 2003
/**
 * 2003 goes with validation failures, 2004 with an HTTP error answer from the service and 2005
 * with network failures; DeepLinkModuleTest expects exactly these numbers.
 */
private const val ERROR_SERVICE = 2004
private const val ERROR_NETWORK = 2005
