package app.protect

import android.app.Application
import android.util.Log

import com.brisario.mobileprotect.protection.DynamicObfuscation
import com.brisario.mobileprotect.protection.MemoryProtection
import com.brisario.mobileprotect.statuschecks.IntegrityChecks

import app.antifraud.SignatureChecks
import app.config.DefaultConfig
import app.detect.HookDetector
import app.detect.ProcessProbe
import app.manager.ProtectionManager
import app.talredex.CloneDetector
import app.talredex.DebuggerStartup
import app.talredex.FakeGpsScanner
import app.talredex.MemoryScanner
import app.talredex.NetworkWaitModule
import app.talredex.ProcessModule
import app.talredex.ProtectionReactor
import app.talredex.ToolScanner
import app.talredex.TamperDetectModule
import app.monitor.ActivityMonitor

import threat.events.SecurityEvent
import threat.events.SecurityReport

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull

object MobileProtect {

    private var initialized: Boolean = false
    lateinit var application: Application

    /** The internal configuration */
    @JvmField
    var config = MpConfig()

    /** The default configuration */
    val defaultConfig = DefaultConfig()

    private var protectionManager: ProtectionManager? = null

    /**
     * Initialize the MobileProtect plugin and AntiFraud if enabled.
     *
     * @param application Reference to the Application class
     * @param mobileProtectXmlConfigResId ID of the XML resource with the MobileProtect configuration
     * @param trustkitXmlConfigResId ID of the TrustKit XML config resource
     */
    @JvmStatic
    @Synchronized
    fun init(
        application: Application,
        mobileProtectXmlConfigResId: Int,
        trustkitXmlConfigResId: Int = -1
    ) {
        initWithConfig(
            application = application,
            initConfig = InitConfig(
                mobileProtectXmlConfigResId = mobileProtectXmlConfigResId,
                trustkitXmlConfigResId = trustkitXmlConfigResId
            )
        )
    }

    /**
     * Initialize the MobileProtect plugin and AntiFraud if enabled, using the given [InitConfig].
     * The XML config resource id or the configuration object must be set; the object's configs
     * are laid over the XML's.
     */
    @JvmStatic
    @Synchronized
    fun initWithConfig(
        application: Application,
        initConfig: InitConfig
    ) {
        // Any Throwable during init is logged and swallowed here, so callers never see an
        // exception.
        try {
            val newConfig = MpConfig()

            // -1 is the default for an unset resource id. Throwing here skips loading and
            // protection, and the catch below only logs it.
            if (initConfig.mobileProtectXmlConfigResId == -1 && initConfig.mobileProtectConfiguration == null) {
                throw IllegalArgumentException(
                    "Invalid InitConfig: either mobileProtectXmlConfigResId must be different from " +
                        "-1 or mobileProtectConfiguration must be non-null"
                )
            }
            if (initConfig.mobileProtectXmlConfigResId != -1) newConfig.load(
                application = application,
                configResId = initConfig.mobileProtectXmlConfigResId,
                trustKitConfigResId = initConfig.trustkitXmlConfigResId
            )
            initConfig.mobileProtectConfiguration?.let { newConfig.configs.putAll(it.configs) }

            // These are assigned only after load succeeds, so a failed load keeps the previous
            // application and config.
            this.application = application
            this.config = newConfig

            ProtectionReactor.invokeCallbackOnMainThread = initConfig.invokeProtectionCallbackOnMainThread
            if (defaultConfig.userIdentifier.isNotBlank()) {
                SecurityReport.report(
                    SecurityEvent.UserIdentifierSet,
                    application
                )
            }

            try {
                // A missing native library is only logged; init still goes on to startProtection.
                System.loadLibrary("MobileProtect")
            } catch (t: Throwable) {
                t.printStackTrace()
                Log.e("MP_ANDROID", "Failed to initialize native MP library")
            }

            startProtection(application, newConfig)
            initialized = true
        } catch (t: Throwable) {
            t.printStackTrace()
            Log.e("MP_ANDROID", "Error initializing mobileprotect")
        }
    }

    // Starts protection
    private fun startProtection(
        application: Application,
        mpConfig: MpConfig
    ) {
        // Each init replaces protectionManager and stops the previous instance.
        protectionManager?.stop()
        protectionManager = ProtectionManager(
            application = application,
            protectionConfig = mpConfig.protectionConfig
        )
        startProtectionManager()

        // Put all the security checks in a job list
        val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
        val jobsList = arrayListOf<Job>()

        // Give the property loading up to 100 ms to start
        runBlocking {
            withTimeoutOrNull(100L) {
                PropertyReader.startLoading(scope)
            }
        }
        jobsList.add(DynamicObfuscation.launchNativeCheck(scope, application, mpConfig))

        jobsList.add(HookDetector.launchCheck(scope, application))

        jobsList.addAll(TamperDetectModule.startAll(scope, application))

        jobsList.addAll(ProcessModule.startAll(scope, application))

        jobsList.addAll(DebuggerStartup.startAll(scope, application))

        jobsList.addAll(CloneDetector.startAll(scope, application))

        jobsList.addAll(MemoryScanner.startAll(scope, application))

        jobsList.add(ToolScanner.startScan(scope, application))

        jobsList.add(IntegrityChecks.launchDebuggableCheck(scope, application))

        jobsList.add(NetworkWaitModule.startNetworkWatch(scope, application))

        jobsList.add(MemoryProtection.startProtection(scope, application))

        jobsList.add(IntegrityChecks.launchSecureCheck(scope, application))

        jobsList.add(SignatureChecks.check(scope, application))

        jobsList.add(DebuggerStartup.launch(scope, application))

        jobsList.add(FakeGpsScanner.launchScan(scope, application))

        // Wait up to 350 ms for all the checks
        runBlocking {
            withTimeoutOrNull(350L) {
                jobsList.joinAll()
            }
        }

        // Install the activity monitor
        ActivityMonitor.instance.install(application, mpConfig)

        // Launches the Process scan
        ProcessProbe(application, mpConfig).run()

        // Initialize anti fraud if configured
        if (mpConfig.isAntifraudEnabled) {
            // Antifraud is reached by reflection, so its class need not be present. A missing
            // class or method is logged only at debug level.
            try {
                val antifraudClass = Class.forName(
                    "com.brisario.mobileprotect_antifraud.Antifraud"
                )
                val method = antifraudClass.getDeclaredMethod("initializeAntiFraud")

                method.invoke(null)
            } catch (t: Throwable) {
                Log.d("MP_ANDROID", "Antifraud not initialized")
            }
        }
    }

    /** Starts the protection manager, logging any failure. */
    @Synchronized
    private fun startProtectionManager() {
        // Only Exception is caught here; other Throwables propagate to initWithConfig's catch.
        try {
            protectionManager?.start()
        } catch (e: Exception) {
            Log.d("MP_ANDROID", e.message ?: "")
        }
    }

    /** Stops the protection manager. */
    fun stopProtectionManager() {
        protectionManager?.stop()
    }

    /**
     * Register a callback to handle any security violation detected by the mobileprotect plugin.
     */
    @JvmStatic
    fun registerCallback(
        protectionCallback: (suspend (String) -> Unit),
        invokeOnMainThread: Boolean = false
    ) {
        ProtectionReactor.reporter = protectionCallback
        ProtectionReactor.reportNonTerminating = invokeOnMainThread
    }

    val isInitialized
        get() = initialized
}
