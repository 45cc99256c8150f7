/*
 * A Runnable for any thread or executor. Each run reads the rootCheck entry of the given MpConfig
 * and reports RunningAsRoot only when that entry is enabled and the process uid is 0.
 */
package app.detect

import android.app.Application
import android.os.Process
import app.protect.MpConfig
import threat.events.SecurityEvent
import threat.events.SecurityReport

/** Reports when the app process itself runs as root, if the root check is enabled. */
class ProcessProbe(private val application: Application, private val config: MpConfig) : Runnable {
    override fun run() {
        // A missing rootCheck entry counts as disabled, and then the uid is not read at all.
        if (config.configs[MpConfig.ROOT_CHECK]?.isEnabled == true && Process.myUid() == 0) {
            SecurityReport.report(SecurityEvent.RunningAsRoot, application)
        }
    }
}
