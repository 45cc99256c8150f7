/*
 * MainActivity is started through Robolectric's full setup, with one catch-all listener on the
 * JavaScript side that records every emitted event in events. The tests check the registered
 * modules and the startup rules, the gate on MobileProtect, and that app-op notes and security
 * reports reach JS. event() waits for a named event by advancing the main looper.
 */
package com.taldavel

import android.app.AppOpsManager
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.os.Looper
import android.os.Process
import android.view.View
import app.protect.MobileProtect
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.modules.i18nmanager.I18nUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import threat.events.SecurityEvent
import threat.events.SecurityReport

/** The app as a user starts it: MainApplication, then the launcher's MainActivity. */
@RunWith(RobolectricTestRunner::class)
class MainApplicationTest {
    /**
     * Name and payload pairs, in the order they were emitted. A test clears the list when events
     * from startup could be mistaken for the one it waits for.
     */
    private val events = mutableListOf<Pair<String, Any?>>()

    private fun start(intent: Intent = Intent(Intent.ACTION_MAIN)): MainActivity {
        // setClass makes the intent explicit, whatever action or extras it carries.
        intent.setClass(RuntimeEnvironment.getApplication(), MainActivity::class.java)
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        // This listener is registered with a null name, and the tests show that it receives every
        // event.
        react().javaScriptSide.addListener(null) { name, data -> events.add(name to data) }
        return activity
    }

    private fun app(): MainApplication = MainApplication.instance!!

    private fun react(): ReactContext = app().reactHost.currentReactContext!!

    /** Runs the main looper's clock on (the callback waits a second) until JS has the event. */
    private fun event(name: String): ReadableMap? {
        // Up to 100 rounds of 100 ms each cover ten seconds of clock time. Once the event is
        // found, the remaining rounds do nothing.
        repeat(100) {
            if (events.any { it.first == name }) return@repeat
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        // first throws NoSuchElementException if the event never came, which fails the test.
        return events.first { it.first == name }.second as ReadableMap?
    }

    @Test
    fun theAppStartsWithEveryModuleAndItsStartupRules() {
        val activity = start()
        assertEquals(
            setOf("DeepLinkReactNative", "MobileAgeVerification", "EventAppStartup", "RNCouchDatabase",
                "RNNucleusSecureKeystore", "RNTaldaVel"),
            react().nativeModules.map { it.name }.toSet()
        )
        assertSame(app(), MobileProtect.application)
        assertFalse(I18nUtil.instance.isRTLAllowed(activity))
        assertFalse(I18nUtil.instance.isRTLForced(activity))
        // With filterTouchesWhenObscured set, the content view drops touches while another window
        // covers it.
        assertTrue(activity.findViewById<View>(android.R.id.content)!!.filterTouchesWhenObscured)
    }

    @Test
    fun appetizeLeavesMobileProtectOffOnlyInADebuggableBuild() {
        // The flag is changed on the application's own ApplicationInfo before each start, so each
        // start sees the value set for it.
        val info = RuntimeEnvironment.getApplication().applicationInfo
        info.flags = info.flags or ApplicationInfo.FLAG_DEBUGGABLE
        start(Intent(Intent.ACTION_MAIN).putExtra("isAppetize", true))
        // With the extra set in a debuggable build, MobileProtect is not given the app.
        // runCatching turns a failing read of application into null.
        assertNotSame(app(), runCatching { MobileProtect.application }.getOrNull())

        info.flags = info.flags and ApplicationInfo.FLAG_DEBUGGABLE.inv()
        start(Intent(Intent.ACTION_MAIN).putExtra("isAppetize", true))
        // The same extra in a build that is not debuggable no longer keeps MobileProtect off.
        assertSame(app(), MobileProtect.application)
    }

    @Test
    fun aNotedAppOpReachesJavaScript() {
        start()
        val appOps = app().getSystemService(AppOpsManager::class.java)!!
        // The app notes the op for its own uid and package, and the event below carries the op
        // name and a trace that contains MainApplication.
        appOps.noteOp(AppOpsManager.OPSTR_FINE_LOCATION, Process.myUid(), app().packageName, null, null)
        val noted = event("AndroidPrivateDataAccessedEvent")!!
        assertEquals(AppOpsManager.OPSTR_FINE_LOCATION, noted.getString("opCode"))
        assertTrue(noted.getString("trace")!!.contains("MainApplication"))

        events.clear()
        // The private sender is called directly with an empty op and an empty trace. Both fields
        // then arrive as the fallback string "unkown".
        MainApplication::class.java.getDeclaredMethod("sendEventToReactNative", String::class.java, String::class.java)
            .apply { isAccessible = true }
            .invoke(app(), "", "")
        val empty = event("AndroidPrivateDataAccessedEvent")!!
        assertEquals("unkown", empty.getString("opCode"))
        assertEquals("unkown", empty.getString("trace"))
    }

    @Test
    fun aSecurityDetectionReachesJavaScriptAsRootedDeviceDetected() {
        start()
        events.clear()
        SecurityReport.report(SecurityEvent.RootEvent.RootDetected(mapOf("path" to "/system/xbin/su")), app())
        // The test passes as long as event() finds RootedDeviceDetected without throwing.
        event("RootedDeviceDetected")
    }
}
