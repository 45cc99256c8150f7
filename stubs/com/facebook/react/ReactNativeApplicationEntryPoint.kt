// Stand-in for React Native's application entry point: loading React Native. There is no native
// React Native library here, so loading only records that the application did it.
package com.facebook.react

import android.content.Context

object ReactNativeApplicationEntryPoint {
  @Volatile
  var isLoaded: Boolean = false
    private set

  @JvmStatic
  fun loadReactNative(context: Context) {
    // Loads no native code here, unlike React Native.
    isLoaded = true
  }
}
