/*
 * Turns Android launch intents, new intents and a one-time Play install referrer into link
 * resolutions, and reports each result to JavaScript as an onDeepLinkSuccess or onDeepLinkError
 * event. The product key and allowed hosts come from manifest meta-data, and resolveDeepLink
 * builds an SDK through linkResolver for whichever allowed host is active. Intents collect in
 * pendingIntents. scheduleIntentFlush drains that queue once an activity exists and JavaScript is
 * observing, while scheduleActivityWait polls for an activity when none exists yet. OnCreate reads
 * the configuration before querying the referrer, because the referrer query needs a built SDK and
 * hosts. OnDestroy clears this state, cancels both jobs and cancels the scope.
 */
package app.outcome

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.zenlavo.deeplink.DeepLinkSdk
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.exception.Exceptions
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition
import java.net.URI
import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

class DeepLinkModule : Module() {
    /**
     * Launched blocks run on the main thread, starting at once when the caller is already there,
     * and under SupervisorJob a failing child does not cancel its siblings.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    private var activityProvider: AppContext? = null
    /**
     * Called on every SDK build, and its result replaces deepLinkSdk.
     */
    private var linkResolver: LinkResolver = DefaultLinkResolver()
    private var deepLinkSdk: DeepLinkSdk? = null
    private var productKey: String? = null
    private var linkHosts: List<String> = emptyList()
    /**
     * The host the current deepLinkSdk was built for, which resolveDeepLink compares
     * case-insensitively so it can skip a rebuild.
     */
    private var activeLinkHost: String? = null
    private var activityWaitJob: Job? = null
    private var flushJob: Job? = null

    private val activityProviderOrDefault: AppContext
        get() = activityProvider ?: appContext

    private fun cancelFlushJob() {
        flushJob?.cancel()
        flushJob = null
    }

    private fun cancelActivityWait() {
        activityWaitJob?.cancel()
        activityWaitJob = null
    }

    private var installReferrerClient: InstallReferrerClient? = null
    private var pendingInstallReferrer: String? = null
    /**
     * Set only between OnStartObserving and OnStopObserving, and a flush started while it is false
     * leaves the queue untouched.
     */
    private var isActive = false

    /**
     * First-in, first-out queue of intents waiting for an activity and an observer before they are
     * dispatched.
     */
    private val pendingIntents: ArrayDeque<Intent> = ArrayDeque()

    private fun releaseInstallReferrerClient(client: InstallReferrerClient?) {
        if (client == null) return

        try {
            client.endConnection()
        } catch (_: Throwable) {
            // ignore
        }

        // Checks identity so that releasing an older client does not clear the reference to a
        // newer one.
        if (installReferrerClient === client) {
            installReferrerClient = null
        }
    }

    /**
     * Does nothing until loadConfiguration has stored a product key and at least one host.
     */
    private fun resolveDeepLink(intent: Intent?) {
        val currentProductKey = productKey ?: return
        val defaultHost = linkHosts.firstOrNull() ?: return

        val intentHost = intent?.data?.host?.trim()?.takeIf { it.isNotEmpty() }
        // The current activity's host is only consulted when the intent carries none
        val preferredHost = intentHost
            ?: activityProviderOrDefault.currentActivity?.intent?.data?.host?.trim()?.takeIf { it.isNotEmpty() }
        // With hosts ["a.example","b.example"], the intent host "B.EXAMPLE" is kept as is, while
        // "other.test" is not allowed and falls back to "a.example".
        val activeHost = preferredHost?.asAllowedHostOrNull() ?: defaultHost

        // An SDK built for "b.example" is reused for "B.EXAMPLE", because the comparison ignores
        // case.
        if (deepLinkSdk != null && activeHost.equals(activeLinkHost, ignoreCase = true)) return

        // The base URL always uses https and the host exactly as it was resolved.
        createSdk(currentProductKey, linkHosts, "https://$activeHost", activeHost)
    }

    // Creates deep link sdk for given host
    private fun createSdk(
        productKey: String,
        linkHosts: List<String>,
        baseUrl: String,
        activeLinkHost: String
    ) {
        // Each rebuild gets a new client, whose logging interceptor is set to NONE and so logs
        // nothing.
        val httpClient: OkHttpClient = OkHttpClient.Builder()
            .addInterceptor(HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.NONE })
            .build()

        deepLinkSdk = linkResolver.resolve(httpClient, baseUrl, productKey, linkHosts)
        this.activeLinkHost = activeLinkHost
    }

    /**
     * Null is never allowed, and any configured host matches regardless of case.
     */
    private fun String?.isAllowedHost(): Boolean = this != null && linkHosts.any { allowedHost ->
        allowedHost.equals(this, ignoreCase = true)
    }

    private fun String.asAllowedHostOrNull(): String? = this.takeIf { it.isAllowedHost() }

    // True when the value parses as a URI whose host is one of the configured link hosts
    private fun isAllowedLink(value: String): Boolean {
        // Unparsable strings make URI throw, which runCatching turns into null, and URIs without a
        // host, such as relative paths, are rejected too.
        val host = runCatching { URI(value).host }.getOrNull() ?: return false
        return host.isAllowedHost()
    }

    /**
     * Decodes %XX escapes and turns '+' into a space, and a malformed escape such as "%G1" yields
     * null instead of an exception.
     */
    private fun safeUrlDecode(value: String): String? = try {
        URLDecoder.decode(value, StandardCharsets.UTF_8.name())
    } catch (_: IllegalArgumentException) {
        null
    }

    private fun queueIntent(intent: Intent) {
        pendingIntents.add(intent)
        // Only the new intent is queued here, and an already running wait, which may also collect
        // the launch intent, is left in place.
        scheduleActivityWait(includeActivityIntent = false)
    }

    override fun definition() = ModuleDefinition {
        Name("DeepLinkReactNative")

        Events("onDeepLinkSuccess", "onDeepLinkError")

        OnStartObserving {
            isActive = true
            // cancelRetry is false, so an activity wait still in progress keeps polling.
            scheduleIntentFlush(cancelRetry = false)
        }

        OnStopObserving {
            isActive = false
        }

        OnCreate {
            loadConfiguration(requireContext())
            checkInstallReferrer()

            val activity = activityProviderOrDefault.currentActivity
            if (activity == null) {
                // With no activity yet, the wait also collects the activity's launch intent and
                // any held referrer once the activity appears.
                scheduleActivityWait(includeActivityIntent = true)
                return@OnCreate
            }

            processActivityIntent(activity)
        }

        OnNewIntent { intent ->
            loadConfiguration(requireContext())

            val activity = activityProviderOrDefault.currentActivity
            if (activity == null) {
                queueIntent(intent)
                return@OnNewIntent
            }

            // Later reads of the activity's intent, such as the host fallback in resolveDeepLink
            // and the check in queueReferrerLink, see the newest link.
            activity.intent = intent
            pendingIntents.add(intent)
            scheduleIntentFlush(cancelRetry = true)
        }

        OnDestroy {
            deepLinkSdk = null
            productKey = null
            linkHosts = emptyList()
            activeLinkHost = null
            pendingIntents.clear()
            pendingInstallReferrer = null
            isActive = false
            overrideActivityProvider(null)
            cancelActivityWait()
            cancelFlushJob()
            releaseInstallReferrerClient(installReferrerClient)
            // Cancelling the scope also stops any dispatch coroutine that is still resolving.
            scope.cancel()
        }
    }

    private fun dispatchIntent(intent: Intent?) {
        if (intent == null) return
        // Re-resolve SDK based on the intent's host
        resolveDeepLink(intent)
        // The URI and host are read before the coroutine starts, while the SDK and hosts are read
        // when the IO block runs.
        val uri = intent.data?.toString()
        val intentHost = intent.data?.host
        scope.launch {
            val outcome = withContext(Dispatchers.IO) {
                resolveLink(deepLinkSdk, linkHosts, uri, intentHost)
            }

            when (outcome) {
                is Outcome.Success -> sendEvent("onDeepLinkSuccess", mapOf("url" to outcome.url, "data" to outcome.payload))
                is Outcome.Error -> sendEvent("onDeepLinkError", mapOf("message" to outcome.message, "code" to outcome.code))
                // NoAction sends no event.
                Outcome.NoAction -> Unit
            }
        }
    }

    private fun processActivityIntent(activity: Activity) {
        val intent = activity.intent
        if (intent != null) pendingIntents.add(intent)

        // A held install referrer applies only when the launch intent carries no link.
        if (activity.intent?.data == null) {
            val referrer = pendingInstallReferrer
            if (referrer != null) {
                queueReferrerLink(activity, referrer)
            }
        }

        scheduleIntentFlush(cancelRetry = true)
    }

    private fun processInstallReferrer(installReferrerValue: String?) {
        val referrer = installReferrerValue?.takeIf { it.isNotBlank() } ?: return
        val activity = activityProviderOrDefault.currentActivity

        if (activity == null) {
            // Held until an activity exists; processActivityIntent or the activity wait consumes it.
            pendingInstallReferrer = referrer
            return
        }

        queueReferrerLink(activity, referrer)
    }

    private fun scheduleIntentFlush(cancelRetry: Boolean) {
        // While a flush job is active, no second one starts, since the running job drains the same
        // deque.
        if (flushJob?.isActive == true) return
        if (cancelRetry) {
            cancelActivityWait()
        }

        flushJob = scope.launch {
            // Returning here leaves every queued intent in place for the next flush from
            // OnStartObserving, a new intent or the activity wait.
            val activity = activityProviderOrDefault.currentActivity ?: return@launch
            if (!isActive) return@launch

            while (pendingIntents.isNotEmpty()) {
                val intent = pendingIntents.removeFirst()
                dispatchIntent(intent)
                // After the loop the activity holds the last dispatched intent.
                activity.intent = intent
            }
        }
    }

    private fun scheduleActivityWait(includeActivityIntent: Boolean) {
        // A call with includeActivityIntent=true always restarts the wait, while false keeps any
        // wait already running.
        if (activityWaitJob?.isActive == true && !includeActivityIntent) return
        cancelActivityWait()
        activityWaitJob = scope.launch {
            var totalDelay = 0L

            // It checks at 0, 300, …, 4800 ms, so 17 checks in all, and after that it gives up
            // silently.
            while (totalDelay < ACTIVITY_WAIT_MAX_MS) {
                val activity: Activity? = activityProviderOrDefault.currentActivity
                if (activity != null) {
                    if (includeActivityIntent) {
                        val intent = activity.intent
                        if (intent != null) pendingIntents.add(intent)
                        // A referrer that answered before the activity existed is applied now.
                        pendingInstallReferrer?.let { queueReferrerLink(activity, it) }
                    }

                    // This clears the job reference, and the flush is launched on the module
                    // scope, so it is not a child of this cancelled job.
                    cancelActivityWait()
                    scheduleIntentFlush(cancelRetry = false)
                    return@launch
                }

                delay(ACTIVITY_WAIT_INTERVAL_MS)
                totalDelay += ACTIVITY_WAIT_INTERVAL_MS
            }
        }
    }

    // Reads the deep link product key and link hosts from the manifest meta-data
    private fun loadConfiguration(context: Context) {
        // Once an SDK exists, the manifest is not read again and the hosts stay fixed.
        if (deepLinkSdk != null) return

        try {
            val applicationInfo = context.packageManager.getApplicationInfo(
                context.packageName,
                PackageManager.GET_META_DATA
            )

            val metaData = applicationInfo.metaData
            val productKeyValue = metaData?.getString(META_DATA_PRODUCT_KEY)
            // " a.example , ,b.example" parses to ["a.example","b.example"].
            val hosts = metaData?.getString(META_DATA_LINK_HOSTS)
                ?.takeIf { it.isNotBlank() }
                ?.split(",")
                ?.map { it.trim() }
                ?.filter { it.isNotEmpty() }
                .orEmpty()

            // Code 2002 means a key or hosts are missing, while code 2001 below means the package
            // info lookup failed.
            if (productKeyValue == null || hosts.isEmpty()) {
                sendEvent(
                    "onDeepLinkError",
                    mapOf(
                        "message" to "Missing deep link configuration in AndroidManifest.xml",
                        "code" to 2002
                    ))
                return
            }

            productKey = productKeyValue
            linkHosts = hosts
            // Builds the first SDK from the current activity intent's host, or from the first
            // host.
            resolveDeepLink(activityProviderOrDefault.currentActivity?.intent)
        } catch (e: PackageManager.NameNotFoundException) {
            sendEvent("onDeepLinkError", mapOf("message" to "Failed to read deep link configuration from AndroidManifest: ${e.message}", "code" to 2001))
        }
    }

    private fun wasReferrerQueried(context: Context): Boolean {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // Defaults to false, so the referrer is queried on each OnCreate until a non-blank value
        // has been read once.
        return prefs.getBoolean(PREF_REFERRER_QUERIED, false)
    }

    private fun setReferrerQueried(context: Context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putBoolean(PREF_REFERRER_QUERIED, true)
            .apply()
    }

    // Extracts deep link from install referrer
    private fun extractLinkFromReferrer(installReferrerValue: String): String? {
        val value = installReferrerValue.trim()
        if (value.isEmpty()) return null

        // Three forms are tried in order: the whole value, its decoded form, and then each query
        // parameter value raw and decoded.
        if (isAllowedLink(value)) return value

        safeUrlDecode(value)?.let { if (isAllowedLink(it)) return it }

        val params = value.split("&")
        for (keyValue in params) {
            val delimiterIndex = keyValue.indexOf('=')
            // Skips pairs with no '=', a leading '=' or a trailing '=', such as "flag", "=x" and
            // "key=".
            if (delimiterIndex <= 0 || delimiterIndex >= keyValue.length - 1) continue
            val candidate = keyValue.substring(delimiterIndex + 1)
            if (isAllowedLink(candidate)) return candidate
            safeUrlDecode(candidate)?.let { if (isAllowedLink(it)) return it }
        }

        return null
    }

    private fun queueReferrerLink(activity: Activity, installReferrerValue: String) {
        // A link in the launch intent takes precedence, and the referrer is discarded.
        if (activity.intent?.data != null) {
            pendingInstallReferrer = null
            return
        }

        val link = extractLinkFromReferrer(installReferrerValue)
        // A referrer with no usable link is dropped rather than kept for a retry.
        if (link == null) {
            pendingInstallReferrer = null
            return
        }

        val intent = Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse(link)
        }
        pendingInstallReferrer = null
        pendingIntents.add(intent)
        // The activity exists and its launch intent carries no link, so a pending activity wait
        // is cancelled; it would otherwise queue the flushed referrer intent again.
        scheduleIntentFlush(cancelRetry = true)
    }

    /**
     * Throws ReactContextLost when no React context is available.
     */
    private fun requireContext(): Context =
        activityProviderOrDefault.reactContext ?: throw Exceptions.ReactContextLost()

    private fun checkInstallReferrer() {
        val context = requireContext()
        val applicationContext = context.applicationContext

        if (wasReferrerQueried(applicationContext)) return
        // The query is skipped until the configuration has produced an SDK, and the flag stays
        // unset, so a later OnCreate tries again.
        if (deepLinkSdk == null || linkHosts.isEmpty()) return

        val client = InstallReferrerClient.newBuilder(applicationContext).build()
        installReferrerClient = client

        client.startConnection(object : InstallReferrerStateListener {
            override fun onInstallReferrerSetupFinished(responseCode: Int) {
                // Any other response code leaves the flag unset, so the query is repeated on a
                // later OnCreate.
                if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                    val referrer = try {
                        client.installReferrer.installReferrer
                    } catch (_: Throwable) {
                        null
                    }

                    // The flag is stored before processing, so the referrer is handled at most
                    // once per successful read.
                    if (!referrer.isNullOrBlank()) {
                        setReferrerQueried(applicationContext)
                        processInstallReferrer(referrer)
                    }
                }

                // Runs after every setup result, so each client serves one query.
                releaseInstallReferrerClient(client)
            }

            // Nothing reconnects after a service disconnect.
            override fun onInstallReferrerServiceDisconnected() {}
        })
    }

    // Replaces the app context used for activity and context lookups; null falls back to the module's own
    fun overrideActivityProvider(provider: AppContext?) {
        activityProvider = provider
    }

    companion object {
        /**
         * Keys of the application meta-data entries read by loadConfiguration, where the hosts
         * entry is comma-separated.
         */
        private const val META_DATA_PRODUCT_KEY = "zenlavo_deep_link_product_key"
        private const val META_DATA_LINK_HOSTS = "zenlavo_deep_link_hosts"
        private const val PREFS_NAME = "DeepLinkReactNativeModule"
        private const val PREF_REFERRER_QUERIED = "queried_install_referrer"

        /**
         * The polling interval and the total time limit for the activity wait.
         */
        private const val ACTIVITY_WAIT_INTERVAL_MS = 300L
        private const val ACTIVITY_WAIT_MAX_MS = 5_000L
    }
}
