// Stand-in for Expo modules core's Module: a module defined with the ModuleDefinition DSL and
// bound to its AppContext by the Expo modules package.
package expo.modules.kotlin.modules

import com.facebook.react.bridge.Arguments
import expo.modules.kotlin.AppContext

abstract class Module {
  private var boundAppContext: AppContext? = null

  val appContext: AppContext
    get() = boundAppContext ?: throw IllegalStateException("The module is not bound to an AppContext")

  internal fun bind(appContext: AppContext) {
    boundAppContext = appContext
  }

  abstract fun definition(): ModuleDefinitionData

  /** Sends an event to JavaScript; the map reaches it as a bridge map. */
  fun sendEvent(name: String, body: Map<String, Any?>? = null) {
    val reactContext = boundAppContext?.reactContext ?: return
    val data = body?.let { Arguments.makeNativeMap(it) }
    reactContext.javaScriptSide.emit(name, data)
  }
}
