/*
 * Runs three synchronous tamper probes through the StartupModule batch, plus a separate SELinux
 * property check, and reports security events on hits. Each task result reaches onTaskResult,
 * which calls activate. The started flag limits the detection report and the ProtectionReactor
 * call to the first true result. The probes look for Frida or Xposed libraries in /proc/self/maps,
 * Frida loop threads under /proc/self/task, and the Xposed bridge on the current stack or in the
 * system class loader.
 */
package app.talredex

import android.app.Application
import android.content.Context
import app.protect.MpConfig
import app.protect.PropertyReader
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.launch
import kotlin.reflect.jvm.isAccessible
import threat.events.SecurityEvent
import threat.events.SecurityReport

object TamperDetectModule : StartupModule<Boolean>() {

    override val tag: String = MpConfig.TAMPER_DETECT

    /**
     * Set by activate after the first positive result, so later positives from other tasks report
     * nothing.
     */
    private var started = false

    override val taskFunctions: List<() -> Boolean>
        get() = listOf(
            ::findTamperingInProcessMaps,
            ::findTamperingInProcessTasks,
            ::isXposedInStack,
        )

    override val suspendTasks: List<suspend () -> Boolean>
        get() = emptyList()

    override fun startAll(scope: CoroutineScope, appContext: Application): List<Deferred<Boolean>> {
        // SELinux property check runs as a one-shot coroutine separate from the batch
        scope.launch { checkSelinuxProperty(appContext) }
        return super.startAll(scope, appContext)
    }

    override fun onTaskResult(result: Boolean, appContext: Application) {
        activate(result, appContext)
    }

    private suspend fun checkSelinuxProperty(context: Context) {
        val prop = PropertyReader.getProperty(PropertyReader.SystemProperty.RO_BUILD_SELINUX)
        // Only the exact string "0" counts as SELinux disabled; any other value reports nothing.
        if (prop == "0") {
            SecurityReport.report(SecurityEvent.SelinuxDisabled, context)
        }
    }

    // --- Tamper detection tasks ---

    private fun hasLoadedClass(loader: ClassLoader, vararg args: Any?): Any? {
        // Calls the loader's findLoadedClass reflectively; null when absent or on any failure
        return runCatching {
            // The member is matched by name only, so the first member named findLoadedClass is
            // used, and args are passed straight to it.
            val fn = loader::class.members.firstOrNull { it.name == "findLoadedClass" }
            fn?.apply { isAccessible = true }?.call(loader, *args)
        }.getOrNull()
    }

    // /proc/self/maps scan — detects Frida/Xposed mapped libraries
    internal fun findTamperingInProcessMaps(): Boolean = runCatching {
        // useLines closes the reader, and any read failure, such as an unreadable maps file,
        // yields false.
        File("/proc/self/maps").bufferedReader().useLines { lines ->
            lines.any { line ->
                line.contains("XposedBridge.jar", ignoreCase = true) ||
                    line.contains("frida-agent", ignoreCase = true)
            }
        }
    }.getOrDefault(false)

    // /proc/self/task/*/comm scan — detects Frida thread names
    internal fun findTamperingInProcessTasks(): Boolean {
        val fridaPattern = Regex("(?i)" + listOf("gum-js-loop", "gmain").joinToString("|"))
        return runCatching {
            // Only entries starting with a digit are treated as thread ids; a null listing becomes
            // an empty list, which gives false.
            val taskDirs  = File("/proc/self/task").list()
                ?.filter { it.first().isDigit() } ?: listOf()

            taskDirs.any { tid ->
                val commFile = File("/proc/self/task/$tid/comm")
                commFile.exists() && fridaPattern.containsMatchIn(commFile.readText())
            }
        }.getOrDefault(false)
    }

    // Thread stack inspection — detects Xposed bridge in call stack
    internal fun isXposedInStack(): Boolean {
        val frames = Thread.currentThread().stackTrace
        val hit = frames.any { it.className.contains("de.robv.android.xposed.XposedBridge") }

        if (hit) {
            // Xposed frames from com.brisario.android.xposed are not treated as tampering
            if (frames.any { it.className.contains("com.brisario.android.xposed") }) {
                return false
            }
        }

        // This runs even when the stack check found nothing, so a loaded bridge class is caught
        // without an Xposed frame on this thread.
        val loaded = hasLoadedClass(
            ClassLoader.getSystemClassLoader(), "de/robv/android/xposed/XposedBridge"
        ) != null

        return hit || loaded
    }

    fun activate(enabled: Boolean, appContext: Application) {
        // Here enabled is the task's detection result, not the module switch; isEnabled() decides
        // whether the block event is also sent.
        if (enabled && !started) {
            SecurityReport.report(SecurityEvent.TamperingEvent.TamperingAttemptDetected, appContext)
            if (isEnabled()) SecurityReport.report(SecurityEvent.TamperingEvent.TamperingAttemptBlocked, appContext)
            started = true
            ProtectionReactor.report(tag, isEnabled())
        }
    }
}
