/*
 * Registers RNTaldaVel as the only native module, creating one for each React context, and
 * registers no view managers.
 */
package com.taldavel

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

/**
 * The app's own React package: its one native module is RNTaldaVel.
 */
class MainPackage : ReactPackage {
  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
    listOf(RNTaldaVel(reactContext))

  override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager> = emptyList()
}
