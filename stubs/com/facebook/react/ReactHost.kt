// Stand-in for React Native's ReactHost: builds the React context and its native modules from the
// app's packages (see runtime.ReactHostImpl) and passes the activity's lifecycle to it.
package com.facebook.react

import android.app.Activity
import android.content.Intent
import com.facebook.react.bridge.ReactContext

/**
 * start() returns nothing here; React Native's returns a task to wait on.
 */
interface ReactHost {
  /** The React context; null until start() has run. */
  val currentReactContext: ReactContext?

  /** Creates the React context with every package's native modules (once). */
  fun start()

  fun onHostResume(activity: Activity?)

  fun onHostPause(activity: Activity?)

  fun onHostDestroy(activity: Activity?)

  fun onNewIntent(intent: Intent)

  /** Destroys the React context and its modules. */
  fun destroy()
}
