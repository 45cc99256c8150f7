/*
 * JS finds this module under the name RNTaldaVel. Native code calls emitEvent to post an event
 * through the device event emitter, and JS listeners receive it by event name.
 */
package com.taldavel

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule

/**
 * The app's own native module; it sends the app's events to JS.
 */
class RNTaldaVel(private val reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
  override fun getName(): String = "RNTaldaVel"

  fun emitEvent(name: String, params: WritableMap?) {
    // params may be null, which sends the event with no data.
    reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java).emit(name, params)
  }
}
