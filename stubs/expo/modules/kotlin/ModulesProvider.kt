// Stand-in for Expo modules core's ModulesProvider: the app's list of Expo modules and packages
// (the app's generated list, expo.modules.ExpoModulesPackageList, implements it).
package expo.modules.kotlin

import expo.modules.core.interfaces.Package
import expo.modules.kotlin.modules.Module

interface ModulesProvider {
  fun getModulesList(): List<Class<out Module>>

  fun getPackageList(): List<Package> = emptyList()
}
