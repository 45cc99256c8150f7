// Stand-in for Expo modules core's module holder: one Expo module as React Native's JavaScript side
// reaches it by name. It runs the module's definition: async functions, OnCreate, OnDestroy,
// OnNewIntent, and OnStartObserving / OnStopObserving when JavaScript listeners of the module's
// events come and go.
package expo.modules.kotlin

import android.content.Intent
import android.os.Bundle
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.JavaScriptSide
import com.facebook.react.bridge.Promise as BridgePromise
import expo.modules.kotlin.exception.CodedException
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinitionData

class ModuleHolder(val module: Module, appContext: AppContext) : JavaScriptSide.CallableModule {
  val definition: ModuleDefinitionData
  private val observedEvents = mutableSetOf<String>()

  init {
    module.bind(appContext)
    definition = module.definition()
  }

  override fun getName(): String = definition.name

  override fun callFromJavaScript(methodName: String, args: List<Any>, promise: BridgePromise) {
    val function = definition.asyncFunctions[methodName]
    if (function == null) {
      promise.reject("ERR_FUNCTION_NOT_FOUND", "${definition.name}.$methodName is not a function")
      return
    }
    val expoPromise = object : Promise {
      override fun resolve(value: Any?) = promise.resolve(toJavaScript(value))

      override fun reject(code: String, message: String?, cause: Throwable?) =
        promise.reject(code, message, cause)
    }
    try {
      function(args, expoPromise)
    } catch (e: CodedException) {
      expoPromise.reject(e.code, e.message, e)
    } catch (e: Exception) {
      expoPromise.reject("ERR_UNEXPECTED", e.message, e)
    }
  }

  fun create() {
    definition.onCreate?.invoke()
  }

  fun newIntent(intent: Intent) {
    definition.onNewIntent?.invoke(intent)
  }

  /** Starts observing at the first listener of any of the module's events; stops after the last. */
  fun listenersChanged(eventName: String, count: Int) {
    if (eventName !in definition.events) return
    val wasObserving = observedEvents.isNotEmpty()
    if (count > 0) observedEvents.add(eventName) else observedEvents.remove(eventName)
    val isObserving = observedEvents.isNotEmpty()
    if (!wasObserving && isObserving) definition.onStartObserving?.invoke()
    if (wasObserving && !isObserving) definition.onStopObserving?.invoke()
  }

  override fun invalidate() {
    definition.onDestroy?.invoke()
  }

  companion object {
    /** A Kotlin value as JavaScript receives it. */
    @Suppress("UNCHECKED_CAST")
    fun toJavaScript(value: Any?): Any? = when (value) {
      is Bundle -> Arguments.makeNativeMap(value.keySet().associateWith { toJavaScript(value.get(it)) })
      is Map<*, *> -> Arguments.makeNativeMap(value.entries.associate { it.key.toString() to toJavaScript(it.value) })
      is List<*> -> Arguments.makeNativeArray(value.map { toJavaScript(it) })
      is Number -> value.toDouble()
      else -> value
    }
  }
}
