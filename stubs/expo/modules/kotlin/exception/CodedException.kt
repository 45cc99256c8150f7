// Stand-in for Expo modules core's CodedException: an exception with a code JavaScript sees.
package expo.modules.kotlin.exception

open class CodedException(
  val code: String,
  message: String?,
  cause: Throwable? = null
) : Exception(message, cause)
