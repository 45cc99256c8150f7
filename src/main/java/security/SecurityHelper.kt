/*
 * Gives code outside the activity monitor one call, static for Java through @JvmStatic. The call
 * applies the touch filter and then the secure window flag, both judged against the shared
 * MobileProtect.config.
 */
package security

import android.app.Activity
import app.monitor.SecureWindowManager
import app.monitor.TouchFilterHelper
import app.protect.MobileProtect

/** Protects an activity as the activity monitor does: tapjacking filter and secure flag. */
object SecurityHelper {
    @JvmStatic
    fun applyProtection(activity: Activity) {
        TouchFilterHelper.applyTouchFilter(activity, MobileProtect.config)
        SecureWindowManager.applySecureFlag(activity, MobileProtect.config)
    }
}
