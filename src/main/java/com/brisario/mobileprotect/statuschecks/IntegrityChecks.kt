/*
 * Looks for signs of a rooted or modified Android device, and either returns what it finds or
 * reports it. detectThreats runs an ordered series of probes: three native app checks, a fixed
 * list of su paths, /debug_ramdisk, the process mount table, `which su`, then build properties. It
 * returns the first hit as a DetectionResult, or null when nothing fires. The launch functions
 * instead start coroutines in the caller's scope that send SecurityEvents through SecurityReport
 * for the host application.
 */
package com.brisario.mobileprotect.statuschecks

import android.app.Application
import android.os.Build
import android.util.Log

import guard.GuardHooks

import app.protect.MobileProtect
import app.protect.MpConfig
import app.protect.PropertyReader
import app.protect.PropertyReader.SystemProperty

import com.brisario.mobileprotect.runCommandWithTimeout

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import threat.events.SecurityEvent
import threat.events.SecurityReport

object IntegrityChecks {
    /**
     * findSuBinary checks these in array order, and the first path that exists is the one
     * reported.
     */
    private val SU_PATHS = arrayOf(
        "/cache/su", "/dev/su", "/data/su",
        "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su",
        "/data/local/su", "/sbin/su", "/system/app/Superuser.apk",
        "/system/bin/su", "/system/bin/failsafe/su", "/system/usr/we-need-root/su",
        "/system/sd/xbin/su", "/system/xbin/su", "/su/bin/su",
        "/bin/magiskpolicy"
    )
    /**
     * Each result has a fixed name; the path and mount variants also put the matched string in
     * detail.
     */
    sealed class DetectionResult(val name: String, val detail: String? = null) {
        object MagiskFound : DetectionResult("MagiskFoundInPmList")
        object KsuFound : DetectionResult("KSUFoundInPmList")
        object APatchFound : DetectionResult("APatchFoundInPmList")
        class SuperUserBinary(detectedPath: String) : DetectionResult("SuperUserBinaryDetected", detectedPath)
        object ReadableDebugRamdisk : DetectionResult("ReadableDebugRamdisk")
        class MagiskMountDetected(detectedMount: String) : DetectionResult("MagiskInMountDetected", detectedMount)
        object SuViaWhich : DetectionResult("SuBinaryDetectViaWhich")
        object DebuggableBuild : DetectionResult("DebuggableBuildDetected")
        object EmulatorDebugBuild : DetectionResult("EmulatorDebugBuildDetected")
    }
    /**
     * A null from runCommandWithTimeout means no finding, but empty or whitespace-only output is
     * itself reported as "blank mounts". Matching ignores case, so ".MAGISK" also counts.
     */
    private fun detectMagiskMount(): String? {
        val mounts = runCommandWithTimeout(arrayOf("cat", "/proc/self/mounts")) ?: return null
        if (mounts.contains(".magisk", ignoreCase = true))
            return ".magisk"

        if (mounts.contains("magisk /debug_ramdisk", ignoreCase = true))
            return "magisk /debug_ramdisk"

        if (mounts.isBlank())
            return "blank mounts"

        return null
    }
    /**
     * Any non-blank output from `which su` counts as a hit; null or blank output does not.
     */
    private fun checkSuViaWhich(): Boolean {
        val su = runCommandWithTimeout(arrayOf("which", "su"))
        return su != null && su.isNotBlank()
    }
    /**
     * An exception from one path is swallowed so the scan goes on to the remaining paths.
     */
    private fun findSuBinary(): String? {
        for (path in SU_PATHS) {
            try {
                if (File(path).exists()) {
                    return path
                }
            } catch (_: Exception) {
            }
        }
        return null
    }
    // Models excluded from the debuggable-build result
    private fun isOnePlusModel(): Boolean {
        val onePlusModels = listOf(
            "ONEPLUS A6010",
            "ONEPLUS A6013",
        )
        // This is a substring match, so any model string that contains one of these names matches.
        return onePlusModels.any { Build.MODEL.contains(it) }
    }

    /**
     * Tries to run a shell command through /system/bin/su. Non-blank output means it ran; null
     * from the runner gives false.
     */
    private fun hasSuViaShell(): Boolean {
        val result = runCommandWithTimeout(arrayOf("/system/bin/su", "-c", "cd / && ls"))?: return false
        if (result.isNotBlank()) return true

        return false
    }
    // True when /debug_ramdisk exists but cannot be read
    fun isDebugRamdiskUnreadable(): Boolean {
        val ramdisk = File("/debug_ramdisk")
        if (ramdisk.exists()) {
            try {
                // A Throwable thrown here is swallowed, and the method falls through to false.
                if (!ramdisk.canRead())
                    return true
            } catch (_: Throwable) {
            }
        }
        return false
    }
    fun reportRunningAsRoot(hostApplication: Application) {
        // The su shell probe runs only when a ROOT_CHECK entry exists and is enabled, because &&
        // short-circuits.
        val individualConfig = MobileProtect.config.allConfigs()[MpConfig.ROOT_CHECK]

        if (individualConfig?.isEnabled == true && hasSuViaShell()) {
            SecurityReport.report(SecurityEvent.RunningAsRoot, hostApplication)
        }
    }

    /**
     * Both steps run in one coroutine, so GuardHooks.runChecks starts only after the su probe and
     * any report have finished.
     */
    fun launchSecureCheck(scope: CoroutineScope, hostApplication: Application): Job {
        return scope.launch {
            reportRunningAsRoot(hostApplication)
            GuardHooks.runChecks(hostApplication)
        }
    }
    fun launchDebuggableCheck(scope: CoroutineScope, hostApplication: Application): Job {
        return scope.launch {
            // A debuggable value of "1" reports and returns early, so the event is sent at most
            // once even when the secure property is also "0".
            val debuggable = PropertyReader.getProperty(SystemProperty.RO_DEBUGGABLE)

            if (debuggable == "1") {
                SecurityReport.report(SecurityEvent.UnlockedBootloaderDetected, hostApplication)
                return@launch
            }

            val secure = PropertyReader.getProperty(SystemProperty.RO_SECURE)

            if (secure == "0") {
                SecurityReport.report(SecurityEvent.UnlockedBootloaderDetected, hostApplication)
            }
        }
    }

    /**
     * The probe order sets priority: a device with both the Magisk app and /system/xbin/su yields
     * MagiskFound, because the first hit returns. A missing native library surfaces as a
     * RuntimeException; any other native failure is logged and treated as false.
     */
    suspend fun detectThreats(): DetectionResult? {
        val hasMagiskApp =
            try {
                nativeHasMagiskApp()
            } catch (_: UnsatisfiedLinkError) {
                throw RuntimeException("MobileProtect isn't initialised, make sure to call MP.init()")
            } catch (t: Throwable) {
                t.printStackTrace()
                Log.e("MP_ANDROID", "Failed to call native function")
                false
            }
        if (hasMagiskApp) return DetectionResult.MagiskFound

        val hasKSUApp =
            try {
                nativeHasKSUApp()
            } catch (_: UnsatisfiedLinkError) {
                throw RuntimeException("MobileProtect isn't initialised, make sure to call MP.init()")
            } catch (t: Throwable) {
                t.printStackTrace()
                Log.e("MP_ANDROID", "Failed to call native function")
                false
            }
        if (hasKSUApp) return DetectionResult.KsuFound

        val hasAPatchApp =
            try {
                nativeHasAPatchApp()
            } catch (_: UnsatisfiedLinkError) {
                throw RuntimeException("MobileProtect isn't initialised, make sure to call MP.init()")
            } catch (t: Throwable) {
                t.printStackTrace()
                Log.e("MP_ANDROID", "Failed to call native function")
                false
            }
        if (hasAPatchApp) return DetectionResult.APatchFound

        findSuBinary()?.let {
            return DetectionResult.SuperUserBinary(it)
        }
        if (isDebugRamdiskUnreadable()) {
            return DetectionResult.ReadableDebugRamdisk
        }
        detectMagiskMount()?.let {
            return DetectionResult.MagiskMountDetected(it)
        }
        if (checkSuViaWhich())
            return DetectionResult.SuViaWhich

        val isDebuggable = PropertyReader.getProperty(SystemProperty.RO_DEBUGGABLE)

        // On the listed models a debuggable build skips this result and goes on to the emulator
        // check.
        if (isDebuggable == "1" && !isOnePlusModel()) {
            return DetectionResult.DebuggableBuild
        }
        val deviceType = PropertyReader.getProperty(SystemProperty.RO_BUILD_CHARACTERISTICS)

        // Both conditions must hold; emulator characteristics alone, or a userdebug build alone,
        // returns null.
        if (deviceType == "emulator") {
            val buildType = PropertyReader.getProperty(SystemProperty.RO_SYSTEM_BUILD_TYPE)

            if (buildType == "userdebug") {
                return DetectionResult.EmulatorDebugBuild
            }
        }
        return null
    }
    /**
     * These are bound to native code; calling them before the defining library is loaded throws
     * UnsatisfiedLinkError, which detectThreats turns into a RuntimeException.
     */
    external fun nativeHasMagiskApp(): Boolean
    external fun nativeHasKSUApp(): Boolean
    external fun nativeHasAPatchApp(): Boolean
}
