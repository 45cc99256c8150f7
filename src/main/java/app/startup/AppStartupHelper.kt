/*
 * Sets up each React activity as it is created. It reads test-automation flags from the launch
 * intent and starts the application's mobile protection through reflection. It then applies screen
 * protection unless Appium is detected or the app reports itself as the default app. Finally it
 * forces left-to-right layout and makes the content view drop touches while another window covers
 * it.
 */
package app.startup

import expo.modules.core.interfaces.ReactActivityLifecycleListener
import security.SecurityHelper
import android.app.Activity
import android.content.pm.ApplicationInfo
import android.os.Bundle
import android.util.Log
import android.view.View
import com.taldavel.MainApplication
import com.facebook.react.modules.i18nmanager.I18nUtil

class AppStartupHelper : ReactActivityLifecycleListener {
  // The application singleton is read reflectively from its private static field
  private fun resolveMainApplication(): Any? {
    // Any failure, such as a missing field or refused access, is logged and becomes null, so
    // callers skip their work instead of crashing.
    return runCatching {
      val field = MainApplication::class.java.getDeclaredField("mainInstance")
      field.isAccessible = true
      field.get(null)
    }
      .onFailure { Log.w("EventAppStartup", "Could not resolve MainApplication instance", it) }
      .getOrNull()
  }

  /**
   * Returns false if the application can't be found, has no isDefaultApp method or returns a
   * non-Boolean, so protection stays on by default.
   */
  private fun isRunningAsDefaultApp(): Boolean {
    val app = resolveMainApplication() ?: return false
    return runCatching {
      val method = app.javaClass.getMethod("isDefaultApp")
      (method.invoke(app) as? Boolean) ?: false
    }.getOrDefault(false)
  }

  override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
    val intent = activity.intent

    val isDefaultApp = isRunningAsDefaultApp()
    var isUsingAppium = false
    var isUsingAppetize = false

    if (intent != null) {
      val extras = intent.extras
      // Any app can put these test-automation extras on a launch intent, so they count only in
      // a debuggable build.
      val isTestBuild = (activity.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
      isUsingAppium = if (isTestBuild && extras != null && extras.containsKey("isAppium")) {
        extras.getBoolean("isAppium")
      } else {
        false
      }

      isUsingAppetize = if (isTestBuild && intent.hasExtra("isAppetize")) {
        intent.getBooleanExtra("isAppetize", false)
      } else {
        false
      }

      // This runs only when the activity has an intent, and it is given the Appetize flag worked
      // out just above.
      initMobileProtect(isUsingAppetize)
    }

    // Protection is skipped only when Appium is detected or the app reports itself as the default
    // app.
    if (!isUsingAppium && !isDefaultApp) {
      SecurityHelper.applyProtection(activity)
    }

    val i18nUtil = I18nUtil.instance
    // Both switches are turned off so layouts stay left-to-right whatever the device locale.
    i18nUtil.allowRTL(activity, false)
    i18nUtil.forceRTL(activity, false)

    // The ?. call skips this when no content view exists yet.
    activity.findViewById<View>(android.R.id.content)?.filterTouchesWhenObscured = true
  }

  fun initMobileProtect(isUsingAppetize: Boolean) {
    val app = resolveMainApplication() ?: return
    // Unlike isRunningAsDefaultApp, a missing method or an exception thrown by the call is not
    // caught here and reaches onCreate.
    val method = app.javaClass.getMethod("initializeMobileProtect", Boolean::class.javaPrimitiveType)
    method.invoke(app, isUsingAppetize)
  }

  companion object
}
