/*
 * Launches one coroutine in the caller's scope. The coroutine reads this app's own package info
 * with its signatures and hands a single flag, with the application, to
 * TamperDetectModule.activate; the returned Job lets the caller wait for or cancel it.
 */
package app.antifraud

import android.app.Application
import android.content.pm.PackageManager
import app.talredex.TamperDetectModule
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** Reports tampering when the installed package carries no signing certificate. */
object SignatureChecks {
    fun check(scope: CoroutineScope, application: Application): Job = scope.launch {
        val info = application.packageManager.getPackageInfo(application.packageName, PackageManager.GET_SIGNATURES)
        // A null signatures array gives null == true, which is false, so only an array that is
        // present but empty counts as tampering.
        @Suppress("DEPRECATION")
        TamperDetectModule.activate(info.signatures?.isEmpty() == true, application)
    }
}
