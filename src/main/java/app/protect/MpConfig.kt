/*
 * Holds the module configs by name in one HashMap. load fills the map from an XML resource, and
 * the rest of the protection code reads it. protectionConfig and allConfigs return that same map.
 * load walks parser events in document order, so each exception entry attaches to the config
 * opened most recently before it. isProtected judges screen protection per activity from the map.
 */
package app.protect

import android.app.Activity
import android.app.Application
import android.content.res.XmlResourceParser

/**
 * The protection configuration, read from an XML resource of the form
 * `<mobileprotect><config name="..." enabled="true"><exception>...</exception></config></mobileprotect>`.
 * Each module finds its [IndividualConfig] by its name below.
 */
class MpConfig {

    /**
     * Public and mutable: entries and their exception lists can change after load, and every
     * reader sees the change at once, as ActivityMonitorTest relies on.
     */
    val configs: HashMap<String, IndividualConfig> = HashMap()

    /** The module configs that the protection manager runs with. */
    val protectionConfig: Map<String, IndividualConfig> get() = configs

    val isAntifraudEnabled: Boolean get() = configs[ANTIFRAUD]?.isEnabled == true

    fun allConfigs(): Map<String, IndividualConfig> = configs

    /**
     * A config element replaces any earlier entry of the same name; the map is never cleared here,
     * so a second load merges into the first.
     */
    fun load(application: Application, configResId: Int, trustKitConfigResId: Int) {
        val parser = application.resources.getXml(configResId)
        try {
            var current: IndividualConfig? = null
            while (parser.next() != XmlResourceParser.END_DOCUMENT) {
                if (parser.eventType == XmlResourceParser.START_TAG && parser.name == "config") {
                    val name = parser.getAttributeValue(null, "name")
                    // Only the exact text true enables a config; a missing enabled attribute, or
                    // True, leaves it disabled.
                    current = IndividualConfig(name, parser.getAttributeValue(null, "enabled") == "true")
                    configs[name] = current
                } else if (parser.eventType == XmlResourceParser.START_TAG && parser.name == "exception") {
                    // nextText reads the element's text and moves to its end tag. An exception
                    // that comes before any config has no current entry and is dropped. Example:
                    // <exception> com.a.Main </exception> adds com.a.Main once trimmed.
                    current?.exceptionList?.add(parser.nextText().trim())
                }
            }
        } finally {
            // Runs even when reading throws, so the resource parser is always closed.
            parser.close()
        }
    }

    /** An activity is protected when screen protection is enabled and it is not an exception. */
    fun isProtected(activity: Activity): Boolean {
        val config = configs[SCREEN_PROTECTION] ?: return false
        // Entries are matched against the canonical class name, so they must be full names such as
        // android.app.Activity. A class with no canonical name gives null, which matches no entry,
        // so it stays protected.
        return config.isEnabled && !config.exceptionList.contains(activity.javaClass.canonicalName)
    }

    /**
     * The first group must equal the name attributes in the XML, since modules look up their
     * config by these strings.
     */
    companion object {
        const val ROOT_CHECK = "rootCheck"
        const val DEBUGGER_TAG = "debuggerCheck"
        const val TAMPER_DETECT = "tamperingCheck"
        const val VPN_CHECK = "vpnCheck"
        const val APP_CLONER = "appClonerCheck"
        const val FAKE_GPS_TAG = "fakeGpsCheck"
        const val TOOLS_TAG = "cheatToolsCheck"
        const val DYNAMIC_OBFUSCATION = "dynamicObfuscation"
        const val MEMORY_PROTECTION = "memoryProtection"
        const val SCREEN_PROTECTION = "screenProtection"
        const val TAPJACKING_PROTECTION = "tapjackingProtection"
        const val VIEW_NAME_TRACKING = "viewNameTracking"
        const val ANTIFRAUD = "antifraud"

        const val ROOT_DETECTED = "RootDetected"
        const val DEBUGGING_DETECTED = "DebuggingAttemptDetected"
        const val EMULATOR_DETECTED = "EmulatorDetected"
        const val TAMPERING_DETECTED = "TamperingAttemptDetected"
        const val APP_CLONER_DETECTED = "AppClonerDetected"
        const val VIRTUALIZATION_APP_DETECTED = "VirtualizationAppDetected"
    }
}
