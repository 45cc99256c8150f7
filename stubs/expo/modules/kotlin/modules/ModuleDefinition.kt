// Stand-in for Expo modules core's ModuleDefinition DSL: only the parts this app's modules use.
package expo.modules.kotlin.modules

import android.content.Intent
import expo.modules.kotlin.Promise

@Suppress("FunctionName")
fun ModuleDefinition(block: ModuleDefinitionBuilder.() -> Unit): ModuleDefinitionData =
  ModuleDefinitionBuilder().apply(block).build()

/** An async function as JavaScript calls it: its arguments as JavaScript values and a promise. */
typealias AsyncFunctionBody = (args: List<Any?>, promise: Promise) -> Unit

class ModuleDefinitionData(
  val name: String,
  val events: List<String>,
  val asyncFunctions: Map<String, AsyncFunctionBody>,
  val onCreate: (() -> Unit)?,
  val onDestroy: (() -> Unit)?,
  val onStartObserving: (() -> Unit)?,
  val onStopObserving: (() -> Unit)?,
  val onNewIntent: ((Intent) -> Unit)?
)

@Suppress("FunctionName")
class ModuleDefinitionBuilder {
  private var name: String? = null
  private val events = mutableListOf<String>()
  @PublishedApi internal val asyncFunctions = linkedMapOf<String, AsyncFunctionBody>()
  private var onCreate: (() -> Unit)? = null
  private var onDestroy: (() -> Unit)? = null
  private var onStartObserving: (() -> Unit)? = null
  private var onStopObserving: (() -> Unit)? = null
  private var onNewIntent: ((Intent) -> Unit)? = null

  fun Name(name: String) {
    this.name = name
  }

  fun Events(vararg events: String) {
    this.events.addAll(events)
  }

  fun OnCreate(body: () -> Unit) {
    onCreate = body
  }

  fun OnDestroy(body: () -> Unit) {
    onDestroy = body
  }

  fun OnStartObserving(body: () -> Unit) {
    onStartObserving = body
  }

  fun OnStopObserving(body: () -> Unit) {
    onStopObserving = body
  }

  fun OnNewIntent(body: (Intent) -> Unit) {
    onNewIntent = body
  }

  /** An async function taking one argument and the promise it settles. */
  inline fun <reified P0> AsyncFunction(name: String, crossinline body: (P0, Promise) -> Unit) {
    val type = P0::class.java
    asyncFunctions[name] = { args, promise ->
      if (args.size != 1) {
        promise.reject("ERR_ARGUMENTS", "$name takes 1 argument, got ${args.size}", null)
      } else {
        body(convertArgument(args[0], type) as P0, promise)
      }
    }
  }

  fun build(): ModuleDefinitionData = ModuleDefinitionData(
    name ?: throw IllegalStateException("A module definition needs a Name"),
    events.toList(),
    asyncFunctions.toMap(),
    onCreate,
    onDestroy,
    onStartObserving,
    onStopObserving,
    onNewIntent
  )
}

/** A JavaScript value (numbers are doubles) as the parameter type the function declares. */
@PublishedApi
internal fun convertArgument(value: Any?, type: Class<*>): Any? {
  // Values other than numbers pass through here unchecked, whereas Expo Modules core's type
  // converters reject a value of the wrong type.
  if (value !is Number) return value
  return when (type) {
    Int::class.javaObjectType, Int::class.javaPrimitiveType -> value.toInt()
    Long::class.javaObjectType, Long::class.javaPrimitiveType -> value.toLong()
    Float::class.javaObjectType, Float::class.javaPrimitiveType -> value.toFloat()
    else -> value.toDouble()
  }
}
