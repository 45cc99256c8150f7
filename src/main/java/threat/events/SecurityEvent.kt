/*
 * Defines a closed hierarchy of security events. Each event has a fixed upper-snake code, a
 * display name derived from that code unless a subclass overrides it, and optional key-value
 * details wrapped in EventData. Grouped sealed families pair a detected variant with blocked or
 * related variants, and families that take a constructor argument build their details from it.
 * SecurityReport's reporter reads eventCode, eventName and details from these instances.
 */
package threat.events

import app.protect.MpConfig

/**
 * @exclude
 */
abstract class SecurityEvent(name: String, context: Map<String, String>? = null) {
    /**
     * The constructor name is kept verbatim; this code is what gets logged and stored, while
     * eventName may differ from it.
     */
    val eventCode: String = name
    /**
     * Turns the snake-case code into PascalCase. For example, "ROOT_BLOCKED" lowercases to
     * "root_blocked", splits into "root" and "blocked", and each part is capitalised and joined to
     * give "RootBlocked". Subclass overrides replace this value when it is read.
     */
    open val eventName: String? = eventCode.lowercase().split('_').joinToString("") { it.replaceFirstChar(Char::uppercase) }
    /**
     * Details exist only when a context map is passed, so events built from a bare name get null
     * unless their family overrides details.
     */
    open val details: EventData? = context?.let { EventData(it) }

    /**
     * Root events always receive a context map, so their details are never null.
     */
    sealed class RootEvent(name: String, context: Map<String, String>) : SecurityEvent(name, context) {
        class RootDetected(contextMap: Map<String, String>) : RootEvent("ROOT_DETECTED", contextMap) {
            /**
             * The detected variant takes its name from MpConfig, while the blocked sibling keeps
             * the derived "RootBlocked".
             */
            override val eventName: String? = MpConfig.ROOT_DETECTED
        }
        class RootBlocked(contextMap: Map<String, String>) : RootEvent("ROOT_BLOCKED", contextMap)
    }
    class ViewPresented(contextMap: Map<String, String>) : SecurityEvent("VIEW_PRESENTED", contextMap)
    /**
     * Singletons carry no per-instance data, so one instance serves every report of its kind.
     */
    object RunningAsRoot : SecurityEvent("RUNNING_AS_ROOT")
    object DebugEnabledApkEvent : SecurityEvent("DEBUG_ENABLED_APK")

    sealed class DebuggingEvent(name: String) : SecurityEvent(name) {
        object DebuggingAttemptDetected : DebuggingEvent("DEBUGGING_ATTEMPT_DETECTED") {
            override val eventName: String? = MpConfig.DEBUGGING_DETECTED
        }
        object DebuggingAttemptBlocked : DebuggingEvent("DEBUGGING_ATTEMPT_BLOCKED")
    }

    sealed class EmulatorEvent(name: String) : SecurityEvent(name) {
        object EmulatorDetected : EmulatorEvent("EMULATOR_DETECTED") {
            override val eventName: String? = MpConfig.EMULATOR_DETECTED
        }
        object EmulatorBlocked : EmulatorEvent("EMULATOR_BLOCKED")
    }

    /**
     * Neither VPN variant overrides eventName, so they report the derived "VpnDetected" and
     * "VpnBlocked".
     */
    sealed class VpnEvent(name: String) : SecurityEvent(name) {
        object VpnDetected : VpnEvent("VPN_DETECTED")
        object VpnBlocked : VpnEvent("VPN_BLOCKED")
    }

    sealed class TamperingEvent(name: String) : SecurityEvent(name) {
        object TamperingAttemptDetected : TamperingEvent("TAMPERING_ATTEMPT_DETECTED") {
            override val eventName: String? = MpConfig.TAMPERING_DETECTED
        }
        object TamperingAttemptBlocked : TamperingEvent("TAMPERING_ATTEMPT_BLOCKED")
    }

    sealed class ActivityEvent(name: String) : SecurityEvent(name) {
        /**
         * The derived name follows the code's underscores, "ActivityWithTapJackingProtection",
         * rather than the object's own spelling.
         */
        object ActivityWithTapjackingProtection : ActivityEvent("ACTIVITY_WITH_TAP_JACKING_PROTECTION")
        object ActivityWithTapjackingProtectionAddedByMp : ActivityEvent("ACTIVITY_WITH_TAP_JACKING_PROTECTION_ADDED_BY_MP")
        object ActivityWithScreenProtection : ActivityEvent("ACTIVITY_WITH_APP_SCREEN_PROTECTION")
        object ActivityWithScreenProtectionAddedByMp : ActivityEvent("ACTIVITY_WITH_APP_SCREEN_PROTECTION_ADDED_BY_MP")
        object ActivityWithoutTapjackingProtection : ActivityEvent("ACTIVITY_WITHOUT_TAP_JACKING_PROTECTION")
        object ActivityWithoutScreenProtection : ActivityEvent("ACTIVITY_WITHOUT_APP_SCREEN_PROTECTION")
    }
    object MobileProtectAddedExpiration : SecurityEvent("MOBILE_PROTECT_ADDED_EXPIRATION")

    sealed class AppScreenRecordingEvent(name: String) : SecurityEvent(name) {
        object AppScreenRecorded : AppScreenRecordingEvent("APP_SCREEN_RECORDED")
        object AppScreenRecordingBlockedByMp : AppScreenRecordingEvent("APP_SCREEN_RECORDING_BLOCKED_BY_MP")
        object AppScreenRecordingBlockedByOs : AppScreenRecordingEvent("APP_SCREEN_RECORDING_BLOCKED_BY_OS")
    }

    sealed class SecurityProviderEvent(name: String) : SecurityEvent(name) {
        object SecurityProviderUpToDate : SecurityProviderEvent("SECURITY_PROVIDER_UP_TO_DATE")
        object SecurityProviderUpdatedByMp : SecurityProviderEvent("SECURITY_PROVIDER_UPDATED_BY_MP")
        object SecurityProviderOutdated : SecurityProviderEvent("SECURITY_PROVIDER_OUTDATED")
    }

    /**
     * Details are built from toolName under the key "app_cloner" and are non-null for both
     * variants, because the override narrows the type to non-null EventData.
     */
    sealed class AppClonerEvent(name: String, toolName: String) : SecurityEvent(name) {
        override val details: EventData = EventData(mapOf("app_cloner" to toolName))

        class AppClonerDetected(toolName: String) : AppClonerEvent("APP_CLONER_DETECTED", toolName) {
            override val eventName: String? = MpConfig.APP_CLONER_DETECTED
        }
        class AppClonerBlocked(toolName: String) : AppClonerEvent("APP_CLONER_BLOCKED", toolName)
    }

    /**
     * Both variants store the app name under "virtualization_app", so their details are never
     * null.
     */
    sealed class VirtualizationAppEvent(name: String, virtualizationAppName: String) : SecurityEvent(name) {
        override val details: EventData = EventData(mapOf("virtualization_app" to virtualizationAppName))

        class VirtualizationAppDetected(virtualizationAppName: String) : VirtualizationAppEvent("VIRTUALIZATION_APP_DETECTED", virtualizationAppName) {
            override val eventName: String? = MpConfig.VIRTUALIZATION_APP_DETECTED
        }
        class VirtualizationAppBlocked(virtualizationAppName: String) : VirtualizationAppEvent("VIRTUALIZATION_APP_BLOCKED", virtualizationAppName)
    }

    sealed class GpsSpooferEvent(name: String, appsList: List<String>) : SecurityEvent(name) {
        /**
         * An empty list gives null details rather than an empty map, and a list of "a" and "b"
         * gives spoofer_apps = "a, b".
         */
        override val details: EventData? = if (appsList.isNotEmpty()) EventData(mapOf("spoofer_apps" to appsList.joinToString(", "))) else null

        class GpsSpooferDetected(appsList: List<String>) : GpsSpooferEvent("GPS_SPOOFER_DETECTED", appsList)
        class GpsSpooferBlocked(appsList: List<String>) : GpsSpooferEvent("GPS_SPOOFER_BLOCKED", appsList)
    }

    object PasteWithoutExpiration : SecurityEvent("PASTE_WITHOUT_EXPIRATION")
    object UsbDebuggingOn : SecurityEvent("USB_DEBUGGING_ON")
    object DeveloperOptionsOn : SecurityEvent("DEVELOPER_OPTIONS_ON")
    object UserIdentifierSet : SecurityEvent("USER_IDENTIFIER_SET")

    /**
     * The engine name is stored under "cheat_engine", and neither variant overrides eventName, so
     * the derived "CheatingAttemptDetected" and "CheatingAttemptBlocked" are used.
     */
    sealed class CheatingEvent(name: String, cheatEngineName: String) : SecurityEvent(name) {
        override val details: EventData = EventData(mapOf("cheat_engine" to cheatEngineName))

        class CheatingAttemptDetected(cheatEngineName: String) : CheatingEvent("CHEATING_ATTEMPT_DETECTED", cheatEngineName)
        class CheatingAttemptBlocked(cheatEngineName: String) : CheatingEvent("CHEATING_ATTEMPT_BLOCKED", cheatEngineName)
    }

    object SelinuxDisabled : SecurityEvent("SELINUX_DISABLED") {
        /**
         * This fixed name differs from the derived "SelinuxDisabled" only in the capital L.
         */
        override val eventName: String? = "SeLinuxDisabled"
    }
    object UnlockedBootloaderDetected : SecurityEvent("UNLOCKED_BOOTLOADER_DETECTED") {
        /**
         * This fixed name drops the "Detected" suffix that derivation would produce.
         */
        override val eventName: String? = "UnlockedBootloader"
    }
}
