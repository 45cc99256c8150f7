/*
 * Tracks whether protection is running. start sets the flag and logs the package name with the
 * names of the enabled configs; stop only clears the flag.
 */
package app.manager

import android.app.Application
import android.util.Log
import app.protect.IndividualConfig

/** Keeps the protection running state; the reactor stops it before ending the app. */
class ProtectionManager(
    private val application: Application,
    private val protectionConfig: Map<String, IndividualConfig>
) {
    var isRunning = false
        private set

    fun start() {
        isRunning = true
        // Example: with rootCheck enabled and vpnCheck disabled, only rootCheck is logged; several
        // names are joined with a comma and a space.
        Log.d("MP_ANDROID", "Protection started for ${application.packageName}: " +
            protectionConfig.values.filter { it.isEnabled }.joinToString { it.configName })
    }

    fun stop() {
        isRunning = false
    }
}
