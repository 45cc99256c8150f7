/*
 * MobileProtect is driven here through init with the packaged XML config, the network watch for
 * VPNs and the reactor that ends the app. State lives on the MobileProtect object and in the
 * shared report table, so the VPN test reuses the config that init loaded and switches its VPN
 * entry on to move from reporting to blocking. Ending the app is seen through
 * ShadowProcess.wasKilled. refuseExit throws on System.exit so that the test JVM survives.
 */
package app.protect

import android.Manifest
import android.app.Activity
import android.app.Application
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.os.Process
import app.talredex.NetworkWaitModule
import app.talredex.ProtectionReactor
import com.taldavel.R
import java.lang.ref.WeakReference
import java.security.Permission
import java.time.Duration
import java.util.Collections
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowProcess

@RunWith(RobolectricTestRunner::class)
class MobileProtectTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun initLoadsTheConfigAndRunsTheChecksAndABadResourceIsOnlyLogged() {
        // The identifier is reset in finally so that later tests start with an empty one. The
        // assertion below shows that a set identifier stores a USER_IDENTIFIER_SET row.
        MobileProtect.defaultConfig.userIdentifier = "user-1"
        try {
            MobileProtect.init(app, R.xml.mobileprotect_config)
        } finally {
            MobileProtect.defaultConfig.userIdentifier = ""
        }
        // Kept so that the failed init below can be shown to leave this same config object in
        // place.
        val loaded = MobileProtect.config
        assertTrue(MobileProtect.isInitialized)
        assertTrue(loaded.configs.getValue(MpConfig.TAPJACKING_PROTECTION).isEnabled)
        assertFalse(loaded.isAntifraudEnabled)
        assertTrue(storedReports(app).any { it.first == "USER_IDENTIFIER_SET" })
        val logs = ShadowLog.getLogsForTag("MP_ANDROID").map { it.msg }
        // Loading the native library during init must not log a failure.
        assertFalse(logs.any { it.startsWith("Failed to initialize native MP library") })

        // No resource stands behind this id, so init logs an error and keeps the config loaded
        // before.
        MobileProtect.init(app, 0x7f0fffff)
        assertSame(loaded, MobileProtect.config)
        assertTrue(ShadowLog.getLogsForTag("MP_ANDROID").any { it.msg.startsWith("Error initializing mobileprotect") })
    }

    @Test
    fun aVpnIsStoredAndCalledBackAndWhenBlockingTheReactorEndsTheApp() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE)
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_VPN)
        // The active network now reports a VPN transport.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        // The list is synchronized because the callback may add names from a background thread
        // while the test reads them.
        val names = Collections.synchronizedList(mutableListOf<String>())
        MobileProtect.registerCallback({ name -> names.add(name) })

        MobileProtect.init(app, R.xml.mobileprotect_config)
        idleUntil { "VpnDetected" in names }
        assertTrue("VpnDetected" in names)
        // After init there is a single VPN row, with no blocked event yet.
        assertEquals(listOf("VPN_DETECTED"), storedReports(app).map { it.first }.filter { it.startsWith("VPN") })

        // Enabled: the Blocked event is stored and the reactor ends the app (the JVM's exit is refused).
        ProtectionReactor.resumedActivity.complete(WeakReference(Robolectric.buildActivity(Activity::class.java).create().get()))
        // Changing the loaded config in place switches the VPN check on for the next network
        // watch.
        MobileProtect.config.configs.getValue(MpConfig.VPN_CHECK).isEnabled = true
        refuseExit {
            // A new watch sees the VPN again. The expected rows grow by a second VPN_DETECTED and
            // then a VPN_BLOCKED.
            NetworkWaitModule.startNetworkWatch(CoroutineScope(Dispatchers.IO), app)
            idleUntil { ShadowProcess.wasKilled(Process.myPid()) }
        }
        assertEquals(listOf("VPN_DETECTED", "VPN_DETECTED", "VPN_BLOCKED"),
            storedReports(app).map { it.first }.filter { it.startsWith("VPN") })
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
    }

    /** A sandbox of its own (the extra instrumented package sets it apart): no activity of another test has
     *  reached the reactor. */
    @Test
    @Config(instrumentedPackages = ["app.talredex"])
    fun aBlockingReportEndsTheAppWhenNoActivityWasEverShown() {
        // The deferred is not completed in this sandbox, so the reactor must act without any
        // activity.
        assertFalse(ProtectionReactor.resumedActivity.isCompleted)
        // Set directly because init is never called in this test.
        MobileProtect.application = app
        refuseExit {
            ProtectionReactor.report(MpConfig.ROOT_CHECK, true)
            // The main looper runs in steps of 100 ms, up to 20 steps or about two seconds of
            // clock time. The steps stop early once the process is killed.
            repeat(20) { if (!ShadowProcess.wasKilled(Process.myPid())) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }
        }
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
    }

    /**
     * Runs block with a SecurityManager that refuses only exit, and always removes the manager
     * afterwards.
     */
    private fun refuseExit(block: () -> Unit) {
        System.setSecurityManager(object : SecurityManager() {
            // Allowing every other permission lets the block run freely and lets the manager be
            // set back to null in finally.
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(status: Int) = throw SecurityException("exit $status refused")
        })
        try {
            block()
        } finally {
            System.setSecurityManager(null)
        }
    }
}
