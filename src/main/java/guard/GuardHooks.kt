/*
 * Runs the root check once. When IntegrityChecks finds a sign, it builds a reason map and always
 * reports RootDetected. It reports RootBlocked only when the rootCheck config is enabled, and then
 * passes the tag and that flag to ProtectionReactor.
 */
package guard

import android.app.Application
import app.protect.MobileProtect
import app.protect.MpConfig
import app.talredex.ProtectionReactor
import com.brisario.mobileprotect.statuschecks.IntegrityChecks
import threat.events.SecurityEvent
import threat.events.SecurityReport

/** The root check: reports the first root sign that IntegrityChecks finds. */
object GuardHooks {
    suspend fun runChecks(hostApplication: Application) {
        // A null result means no sign was found, and then nothing is reported at all.
        val result = IntegrityChecks.detectThreats() ?: return
        // Example: a result named X with detail Y gives {reason: X, detail: Y}; with no detail
        // only the reason key is present.
        val context = mapOf("reason" to result.name) + (result.detail?.let { mapOf("detail" to it) } ?: emptyMap())
        val enabled = MobileProtect.config.configs[MpConfig.ROOT_CHECK]?.isEnabled == true
        SecurityReport.report(SecurityEvent.RootEvent.RootDetected(context), hostApplication)
        if (enabled) SecurityReport.report(SecurityEvent.RootEvent.RootBlocked(context), hostApplication)
        ProtectionReactor.report(MpConfig.ROOT_CHECK, enabled)
    }
}
