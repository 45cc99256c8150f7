/*
 * Serves as the Android application object. It starts React Native through Expo's host and
 * forwards configuration and create events to Expo. It also relays the platform's app-op access
 * notes to JavaScript. onCreate stores the instance in the companion object, installs a
 * CertTransparency factory for React Native's OkHttp clients, and registers an AppOpsManager
 * callback whose three handlers all funnel into sendEventToReactNative. That method and the
 * MobileProtect callback both reach JavaScript through the lazily built reactHost, so nothing is
 * emitted while no React context exists.
 */
package com.taldavel

import android.annotation.SuppressLint
import android.app.AppOpsManager
import android.app.Application
import android.app.AsyncNotedAppOp
import android.app.SyncNotedAppOp
import android.content.res.Configuration
import android.text.TextUtils
import android.util.Log
import androidx.annotation.Keep
import com.facebook.react.PackageList
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import com.facebook.react.common.ReleaseLevel
import com.facebook.react.ReactNativeApplicationEntryPoint
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.facebook.react.modules.network.OkHttpClientProvider
import com.shopify.reactnativeperformance.ReactNativePerformance
import expo.modules.ApplicationLifecycleDispatcher
import expo.modules.ExpoReactHostFactory
import app.protect.MobileProtect
import java.util.Arrays
import kotlinx.coroutines.delay

@Keep
class MainApplication : Application(), ReactApplication {

  val isDefaultApp: Boolean
    get() = true

  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
    ApplicationLifecycleDispatcher.onConfigurationChanged(this, newConfig)
  }

  /**
   * Built once on first read from the autolinked package list plus MainPackage; the app-op and
   * MobileProtect callbacks reuse this same host.
   */
  override val reactHost: ReactHost by lazy {
    val packageList = PackageList(this).packages.apply { add(MainPackage()) }
    ExpoReactHostFactory.getDefaultReactHost(
      applicationContext,
      packageList
    )
  }

  override fun onCreate() {
    // Called before super.onCreate, so the start point is recorded before the base class and React
    // Native setup run.
    ReactNativePerformance.onAppStarted()
    super.onCreate()
    // Assigned before React Native loads, so instance is non-null from here on.
    mainInstance = this
    DefaultNewArchitectureEntryPoint.releaseLevel = ReleaseLevel.STABLE
    ReactNativeApplicationEntryPoint.loadReactNative(this)
    OkHttpClientProvider.setOkHttpClientFactory(CertTransparency())
    val opListener = object : AppOpsManager.OnOpNotedCallback() {
      override fun onNoted(syncNotedAppOp: SyncNotedAppOp) {
        val op = syncNotedAppOp.op
        // A new Throwable captures the current thread's stack, which Arrays.toString joins into
        // one bracketed, comma-separated string sent as the trace.
        val trace = Arrays.toString(Throwable().stackTrace)
        forwardNotedOp(op, trace)
      }

      override fun onSelfNoted(syncNotedAppOp: SyncNotedAppOp) {
        val op = syncNotedAppOp.op
        val trace = Arrays.toString(Throwable().stackTrace)
        forwardNotedOp(op, trace)
      }

      override fun onAsyncNoted(asyncNotedAppOp: AsyncNotedAppOp) {
        val op = asyncNotedAppOp.op
        // Async notes carry their own message, which is sent as the trace instead of a local
        // stack.
        val trace = asyncNotedAppOp.message
        forwardNotedOp(op, trace)
      }

      private fun forwardNotedOp(op: String, trace: String) {
        sendEventToReactNative(op, trace)
      }
    }
    // Runs every handler on the main executor; if the service lookup returns null, no callback is
    // registered.
    getSystemService(AppOpsManager::class.java)?.setOnOpNotedCallback(mainExecutor, opListener)
    ApplicationLifecycleDispatcher.onApplicationCreate(this)
  }

  private fun sendEventToReactNative(opCode: String, trace: String) {
    // TextUtils.isEmpty treats null and "" alike, and either is sent as the literal "unkown", so
    // JavaScript always gets two strings.
    val isNullOp = TextUtils.isEmpty(opCode)
    val isNullTrace = TextUtils.isEmpty(trace)
    try {
      val params: WritableMap = Arguments.createMap()
      params.putString("opCode", if (isNullOp) "unkown" else opCode)
      params.putString("trace", if (isNullTrace) "unkown" else trace)
      val reactApplicationContext = reactHost.currentReactContext
      // Without a current React context the event is skipped, and a null JS module also ends the
      // call.
      if (reactApplicationContext != null) {
        val reactNativeJS =
          reactApplicationContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java) ?: return
        reactNativeJS.emit("AndroidPrivateDataAccessedEvent", params)
      }
    } catch (e: Exception) {
      // Failures while building or emitting are logged and not rethrown, so the AppOps callback
      // never throws.
      Log.e("Android", "error while sending event to react native:" + e.message)
    }
  }

  fun initializeMobileProtect(isAppetize: Boolean) {
    // When true, no callback is registered and MobileProtect is never started.
    if (isAppetize) {
      return
    }
    // Each call waits 1 s, emits RootedDeviceDetected with no payload if a context and RNTaldaVel
    // module exist, then waits 7 s; a cancellation during either delay is caught and logged.
    val callback: suspend (String) -> Unit = { // Send to RN for callback.
      try {
        delay(1000)
        val reactNativeModule = reactHost.currentReactContext
        reactNativeModule
          ?.getNativeModule(RNTaldaVel::class.java)
          ?.emitEvent(
            "RootedDeviceDetected",
            null
          )
        delay(7000)
      } catch (e: Exception) {
        Log.e("Android", "error while sending event to react native:" + e.message)
      }
    }
    // The callback is registered before init starts MobileProtect with the XML config.
    MobileProtect.registerCallback(callback)
    MobileProtect.init(this, R.xml.mobileprotect_config)
  }

  @Keep
  companion object {
    /**
     * Holds the Application object itself, which lives as long as the process.
     */
    @SuppressLint("StaticFieldLeak")
    @Keep
    private var mainInstance: MainApplication? = null

    /**
     * Read-only access, null until onCreate has run.
     */
    val instance: MainApplication?
      get() = mainInstance
  }
}
