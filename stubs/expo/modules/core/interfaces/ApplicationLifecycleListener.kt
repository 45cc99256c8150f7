// Stand-in for Expo modules core's ApplicationLifecycleListener: told of the application's
// creation and configuration changes.
package expo.modules.core.interfaces

import android.app.Application
import android.content.res.Configuration

interface ApplicationLifecycleListener {
  fun onCreate(application: Application) {}

  fun onConfigurationChanged(newConfig: Configuration) {}
}
