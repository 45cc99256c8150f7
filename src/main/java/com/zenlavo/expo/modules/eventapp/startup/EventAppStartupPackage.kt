/*
 * Gives Expo one new AppStartupHelper as the activity lifecycle listener list on each call;
 * activityContext is unused.
 */
package com.zenlavo.expo.modules.eventapp.startup

import android.content.Context
import expo.modules.core.interfaces.Package
import app.startup.AppStartupHelper

class EventAppStartupPackage : Package {
  override fun createReactActivityLifecycleListeners(activityContext: Context): List<AppStartupHelper> {
    return listOf(AppStartupHelper())
  }
}
