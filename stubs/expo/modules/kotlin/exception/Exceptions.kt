// Stand-in for Expo modules core's Exceptions: only the ones this app throws.
package expo.modules.kotlin.exception

object Exceptions {
  class ReactContextLost : CodedException("ERR_REACT_CONTEXT_LOST", "The React context has been lost")
}
