// Stand-in for Expo modules core's AppContext: what an Expo module sees of the app (the React
// context and the current activity). The Expo modules package creates one per React context.
package expo.modules.kotlin

import android.app.Activity
import com.facebook.react.bridge.ReactApplicationContext

open class AppContext(private val reactApplicationContext: ReactApplicationContext?) {
  open val reactContext: ReactApplicationContext?
    get() = reactApplicationContext

  open val currentActivity: Activity?
    get() = reactApplicationContext?.currentActivity
}
