/*
 * Launches one coroutine in the caller's scope. It asks PackageChecks whether any listed class can
 * be loaded in this process and passes that flag, with the application, to
 * TamperDetectModule.activate.
 */
package app.detect

import android.app.Application
import app.protect.PackageChecks
import app.talredex.TamperDetectModule
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** Reports tampering when a hooking framework's classes are loadable in the app. */
object HookDetector {
    /**
     * PackageChecks passes these to Class.forName, so each must be a fully qualified class name.
     */
    private val HOOK_CLASSES = listOf(
        "de.robv.android.xposed.XposedBridge",
        "com.saurik.substrate.MS",
    )

    fun launchCheck(scope: CoroutineScope, application: Application): Job = scope.launch {
        val found = PackageChecks.anyInstalled(HOOK_CLASSES)
        TamperDetectModule.activate(found, application)
    }
}
