/*
 * Tells Expo which module classes to create and which packages to load. The modules are the deep
 * link, age verification and event startup modules; the only package is the event startup package.
 */
package expo.modules

import app.outcome.DeepLinkModule
import app.startup.EventAppStartupModule
import com.zenlavo.expo.modules.eventapp.startup.EventAppStartupPackage
import expo.ageverification.MobileAgeVerificationModule
import expo.modules.core.interfaces.Package
import expo.modules.kotlin.ModulesProvider
import expo.modules.kotlin.modules.Module

/**
 * The app's Expo modules and packages.
 */
class ExpoModulesPackageList : ModulesProvider {
  override fun getModulesList(): List<Class<out Module>> = listOf(
    DeepLinkModule::class.java,
    MobileAgeVerificationModule::class.java,
    EventAppStartupModule::class.java
  )

  override fun getPackageList(): List<Package> = listOf(EventAppStartupPackage())
}
