// Stand-in for Expo modules core's ReactActivityLifecycleListener: told of the React activity's
// creation (only the event this app uses).
package expo.modules.core.interfaces

import android.app.Activity
import android.os.Bundle

interface ReactActivityLifecycleListener {
  fun onCreate(activity: Activity, savedInstanceState: Bundle?) {}
}
