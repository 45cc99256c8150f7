/*
 * Registers an Expo native module named EventAppStartup that declares no functions, constants or
 * events.
 */
package app.startup

import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition
import expo.modules.kotlin.modules.ModuleDefinitionData

class EventAppStartupModule : Module() {
  override fun definition(): ModuleDefinitionData = ModuleDefinition {
    Name("EventAppStartup")
  }
}
