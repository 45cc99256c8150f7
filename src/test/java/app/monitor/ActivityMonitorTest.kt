/*
 * Exercises ActivityMonitor under Robolectric, with protection initialised from the app's config
 * XML before each test. Activities are built through Robolectric, and the main looper is idled so
 * the monitor's pending work runs before the test reads stored reports and window state. The first
 * test walks three activities: a protected one, one listed as an exception, and one that sets its
 * own touch filter. The second drives the screen recording callback the monitor registered for an
 * activity.
 */
package app.monitor

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.WindowManager
import app.protect.MobileProtect
import app.protect.MpConfig
import app.protect.storedReports
import com.taldavel.R
import java.lang.ref.WeakReference
import java.time.Duration
import java.util.function.Consumer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ActivityMonitorTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun initProtection() {
        MobileProtect.init(app, R.xml.mobileprotect_config)
    }

    /**
     * Keeps only the activity and screen events in stored order, so VIEW_PRESENTED and other
     * reports do not shift the indices used below.
     */
    private fun events() = storedReports(app).map { it.first }.filter { it.startsWith("ACTIVITY") || it.startsWith("APP_SCREEN") }

    private fun createAndWaitForProtection(): Activity {
        val activity = Robolectric.buildActivity(Activity::class.java).create().start().get()
        // Idling one second lets the monitor's posted work run before the assertions read the
        // window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        return activity
    }

    @Test
    fun aProtectedActivityGetsTheSecureFlagAndTheTouchFilterAndItsViewNameIsReported() {
        val activity = createAndWaitForProtection()
        // FLAG_SECURE is the secure window flag, and filterTouchesWhenObscured on the root view is
        // the tapjacking filter.
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0)
        assertTrue(activity.window.decorView.rootView.filterTouchesWhenObscured)
        assertEquals(listOf("ACTIVITY_WITH_TAP_JACKING_PROTECTION_ADDED_BY_MP", "ACTIVITY_WITH_APP_SCREEN_PROTECTION_ADDED_BY_MP"), events())
        // The reported view name is the activity's class name.
        assertTrue(storedReports(app).contains("VIEW_PRESENTED" to """{"view_name":"android.app.Activity"}"""))

        // Changing the shared config's exception lists takes effect for activities created
        // afterwards, with no reload.
        MobileProtect.config.configs.getValue(MpConfig.SCREEN_PROTECTION).exceptionList.add("android.app.Activity")
        MobileProtect.config.configs.getValue(MpConfig.TAPJACKING_PROTECTION).exceptionList.add("android.app.Activity")
        val excepted = createAndWaitForProtection()
        assertEquals(0, excepted.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE)
        // drop(2) skips the first activity's two events, so only the excepted activity's events
        // are compared.
        assertEquals(listOf("ACTIVITY_WITHOUT_TAP_JACKING_PROTECTION", "ACTIVITY_WITHOUT_APP_SCREEN_PROTECTION"), events().drop(2))

        val filtering = Robolectric.buildActivity(Activity::class.java).create().start().get()
        // The activity sets the filter itself before the looper runs the monitor. It is then
        // reported as having tapjacking protection without the ADDED_BY_MP suffix, while screen
        // protection stays excepted.
        filtering.window.decorView.rootView.filterTouchesWhenObscured = true
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(listOf("ACTIVITY_WITH_TAP_JACKING_PROTECTION", "ACTIVITY_WITHOUT_APP_SCREEN_PROTECTION"), events().drop(4))
    }

    @Test
    fun aScreenRecordingMapsToTheActivitysProtection() {
        val activity = Robolectric.buildActivity(Activity::class.java).create().start().get()
        // The registry maps a weak reference to each activity to that activity's screen recording
        // callback; this activity's entry is picked by identity.
        @Suppress("UNCHECKED_CAST")
        val recording = (ActivityMonitor.getRegistry() as Map<*, *>).entries
            .first { (it.key as WeakReference<*>).get() === activity }.value as Consumer<Int>
        // The callback fires four times: before the looper is idled, again after, again after the
        // activity becomes a screen protection exception, and finally with recording stopped.
        // Exactly the three APP_SCREEN events below must result, in this order.
        recording.accept(WindowManager.SCREEN_RECORDING_STATE_VISIBLE)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        recording.accept(WindowManager.SCREEN_RECORDING_STATE_VISIBLE)
        MobileProtect.config.configs.getValue(MpConfig.SCREEN_PROTECTION).exceptionList.add("android.app.Activity")
        recording.accept(WindowManager.SCREEN_RECORDING_STATE_VISIBLE)
        recording.accept(WindowManager.SCREEN_RECORDING_STATE_NOT_VISIBLE)
        assertEquals(listOf("APP_SCREEN_RECORDED", "APP_SCREEN_RECORDING_BLOCKED_BY_MP", "APP_SCREEN_RECORDING_BLOCKED_BY_OS"),
            events().filter { it.startsWith("APP_SCREEN") })
    }
}
