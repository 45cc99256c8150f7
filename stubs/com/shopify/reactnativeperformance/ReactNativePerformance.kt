// Stand-in for Shopify's React Native performance library: only the app-start mark this app sets.
package com.shopify.reactnativeperformance

import android.os.SystemClock

object ReactNativePerformance {
  /** Uptime in milliseconds when the app said it started; null before then. */
  @Volatile
  var appStartedAt: Long? = null
    private set

  @JvmStatic
  fun onAppStarted() {
    appStartedAt = SystemClock.uptimeMillis()
  }
}
