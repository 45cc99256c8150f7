// Stand-in for Expo's ExpoModulesPackage: the React package that brings the app's Expo modules
// into a React context. Its list comes from the ModulesProvider it is given, or else from the app's
// generated list expo.modules.ExpoModulesPackageList (a ModulesProvider with a no-argument
// constructor).
package expo.modules

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.ActivityEventListener
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager
import expo.modules.core.interfaces.Package
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.ModuleHolder
import expo.modules.kotlin.ModulesProvider

class ExpoModulesPackage @JvmOverloads constructor(
  private val modulesProvider: ModulesProvider = appModulesProvider()
) : ReactPackage {

  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
    val appContext = AppContext(reactContext)
    val holders = modulesProvider.getModulesList().map {
      ModuleHolder(it.getDeclaredConstructor().newInstance(), appContext)
    }
    holders.forEach { it.create() }
    val javaScriptSide = reactContext.javaScriptSide
    javaScriptSide.addListenerCountObserver { eventName, count ->
      holders.forEach { it.listenersChanged(eventName, count) }
    }
    // Listeners that JavaScript registered before the modules existed.
    holders.forEach { holder ->
      holder.definition.events.forEach { event ->
        holder.listenersChanged(event, javaScriptSide.listenerCount(event))
      }
    }
    reactContext.addActivityEventListener(object : ActivityEventListener {
      override fun onNewIntent(intent: android.content.Intent) {
        holders.forEach { it.newIntent(intent) }
      }
    })
    return holders
  }

  /**
   * Expo's package also returns view managers for modules that define views; this gives none.
   */
  override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager> = emptyList()

  companion object {
    private const val APP_MODULES_LIST = "expo.modules.ExpoModulesPackageList"

    @JvmStatic
    fun appModulesProvider(): ModulesProvider =
      Class.forName(APP_MODULES_LIST).getDeclaredConstructor().newInstance() as ModulesProvider

    /** The app's Expo packages. */
    @JvmStatic
    val packageList: List<Package>
      get() = appModulesProvider().getPackageList()
  }
}
