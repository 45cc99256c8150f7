/*
 * Runs as a StartupModule under the same tamper-detect tag as MemoryScanner. Its one task lists
 * all processes with ps -A, and onTaskResult passes the boolean to TamperDetectModule.activate.
 */
package app.talredex

import android.app.Application
import app.protect.MpConfig
import com.brisario.mobileprotect.runCommandWithTimeout

/** Looks for instrumentation servers among the running processes. */
object ProcessModule : StartupModule<Boolean>() {
    override val tag: String = MpConfig.TAMPER_DETECT

    override val taskFunctions: List<() -> Boolean> get() = listOf(::findInstrumentationServer)

    override val suspendTasks: List<suspend () -> Boolean> get() = emptyList()

    internal fun findInstrumentationServer(): Boolean {
        // When runCommandWithTimeout gives null, the task returns false and no tampering is
        // reported.
        val processes = runCommandWithTimeout(arrayOf("ps", "-A")) ?: return false
        // A plain case-sensitive substring test on the whole output, so either name anywhere in
        // the listing counts.
        return processes.contains("frida-server") || processes.contains("gum-js-loop")
    }

    override fun onTaskResult(result: Boolean, appContext: Application) {
        TamperDetectModule.activate(result, appContext)
    }
}
