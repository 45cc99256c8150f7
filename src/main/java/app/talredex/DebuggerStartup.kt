/*
 * Watches for a debugger in two ways. StartupModule.startAll runs the single suspend task, which
 * loops until a debugger connects. Its true result then goes to onTaskResult, which reports the
 * attempt, adds a blocked event when the module is enabled, and notifies ProtectionReactor. launch
 * is separate and checks only the debuggable flag of the installed app.
 */
package app.talredex

import android.app.Application
import android.content.pm.ApplicationInfo
import android.os.Debug
import app.protect.MpConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import threat.events.SecurityEvent
import threat.events.SecurityReport

object DebuggerStartup : StartupModule<Boolean>() {

    // Polls every 500 ms and only returns once a debugger is attached.
    private suspend fun checkForDebugger(): Boolean {
        while (true) {
            if (Debug.isDebuggerConnected()) return true
            delay(500)
        }
    }
    // Makes sure the debugger events are reported only once.
    private var started = false

    override val tag: String = MpConfig.DEBUGGER_TAG

    /**
     * No plain tasks, so startAll creates exactly one Deferred, for checkForDebugger.
     */
    override val taskFunctions: List<()->Boolean> get() = emptyList()

    override val suspendTasks: List<suspend ()->Boolean> get() = listOf(::checkForDebugger)

    fun launch(scope: CoroutineScope, appContext: Application): Job = scope.launch {
        // The bitmask test is nonzero only when the app is built debuggable; this report ignores
        // isEnabled().
        if ((appContext.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            SecurityReport.report(SecurityEvent.DebugEnabledApkEvent, appContext)
        }
    }

    override fun onTaskResult(result: Boolean, appContext: Application) {
        // checkForDebugger never returns false, so the started flag alone decides whether anything
        // is reported.
        if (result && !started) {
            SecurityReport.report(SecurityEvent.DebuggingEvent.DebuggingAttemptDetected, appContext)
            if (isEnabled()) {
                SecurityReport.report(SecurityEvent.DebuggingEvent.DebuggingAttemptBlocked, appContext)
            }
            started = true
            ProtectionReactor.report(tag, isEnabled())
        }
    }
}
