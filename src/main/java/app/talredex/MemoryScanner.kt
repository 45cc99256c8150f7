/*
 * Runs as a StartupModule under the tamper-detect tag. Its one task reads /proc/self/maps line by
 * line, and onTaskResult sends the boolean straight to TamperDetectModule.activate.
 */
package app.talredex

import android.app.Application
import app.protect.MpConfig
import java.io.File

/** Scans the process memory map for injected instrumentation libraries. */
object MemoryScanner : StartupModule<Boolean>() {
    override val tag: String = MpConfig.TAMPER_DETECT

    /**
     * A getter, so each access builds a new one-element list.
     */
    override val taskFunctions: List<() -> Boolean> get() = listOf(::findInjectedLibrary)

    override val suspendTasks: List<suspend () -> Boolean> get() = emptyList()

    /**
     * Any failure, such as an unreadable maps file, yields false instead of an exception. Matching
     * ignores case and stops at the first matching line.
     */
    internal fun findInjectedLibrary(): Boolean = runCatching {
        File("/proc/self/maps").useLines { lines ->
            lines.any { it.contains("frida-gadget", true) || it.contains("libsubstrate", true) }
        }
    }.getOrDefault(false)

    override fun onTaskResult(result: Boolean, appContext: Application) {
        TamperDetectModule.activate(result, appContext)
    }
}
