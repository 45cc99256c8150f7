package com.zenlavo.expo.modules.eventapp.startup

import Bd.f_2
import android.content.Context
import app.startup.AppStartupHelper

/**
 * Each call builds a fresh one-element list holding a new helper instance.
 */
class EventAppStartupPackage : f_2 {
  override fun b(activityContext: Context): List<AppStartupHelper> {
    return listOf(AppStartupHelper())
  }
}
