// Stand-in for Expo's ReactActivityDelegateWrapper: wraps a React activity delegate and, when the
// activity is created, runs the React activity listeners of the app's Expo packages first.
package expo.modules

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.facebook.react.ReactActivityDelegate

class ReactActivityDelegateWrapper(
  private val activity: Activity,
  private val isNewArchitectureEnabled: Boolean,
  private val delegate: ReactActivityDelegate
) : ReactActivityDelegate(activity, delegate.mainComponentName) {

  override fun onCreate(savedInstanceState: Bundle?) {
    ExpoModulesPackage.packageList
      .flatMap { it.createReactActivityLifecycleListeners(activity) }
      .forEach { it.onCreate(activity, savedInstanceState) }
    delegate.onCreate(savedInstanceState)
  }

  /**
   * Expo's wrapper also tells its activity listeners of resume, pause, destroy and new intents;
   * these only forward.
   */
  override fun onResume() = delegate.onResume()

  override fun onPause() = delegate.onPause()

  override fun onDestroy() = delegate.onDestroy()

  override fun onNewIntent(intent: Intent): Boolean = delegate.onNewIntent(intent)
}
