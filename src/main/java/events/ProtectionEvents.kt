/*
 * Two singleton security events whose names mark the start and the end of protection.
 */
package events

import threat.events.SecurityEvent

object ProtectionStartEvent : SecurityEvent("PROTECTION_START")

object ProtectionEndEvent : SecurityEvent("PROTECTION_END")
