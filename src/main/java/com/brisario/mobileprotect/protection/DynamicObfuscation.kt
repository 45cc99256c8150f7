/*
 * Launches a one-shot coroutine that passes this module's enabled state to a native routine, but
 * only on devices with 4096-byte pages whose config entry for this module is enabled. The
 * application is stored before the config check, so it is set even when the feature is off. A
 * missing native library surfaces as a RuntimeException from the coroutine, and other failures are
 * only logged.
 */
package com.brisario.mobileprotect.protection

import android.app.Application
import android.system.Os
import android.system.OsConstants
import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.talredex.BaseModule
import app.protect.MpConfig

object DynamicObfuscation : BaseModule() {

    override val tag: String = MpConfig.DYNAMIC_OBFUSCATION

    private var appContext: Application? = null

    private external fun hideCodeFromTracer(shouldBlock: Boolean)

    fun launchNativeCheck(scope: CoroutineScope, appContext: Application, mpConfig: MpConfig): Job {
        return scope.launch {
            // Skipped on devices whose page size isn't 4096 bytes
            if (Os.sysconf(OsConstants._SC_PAGE_SIZE) != 4096L) return@launch
            DynamicObfuscation.appContext = appContext
            val config = mpConfig.configs[MpConfig.DYNAMIC_OBFUSCATION]
            // A missing config entry, or a null isEnabled, counts as disabled.
            if (config?.isEnabled != true) return@launch
            try {
                hideCodeFromTracer(isEnabled())
            } catch (e: UnsatisfiedLinkError) {
                throw RuntimeException(
                    "MobileProtect isn't initialised, make sure to call MP.init()",
                )
            } catch (e: Throwable) {
                e.printStackTrace()
                Log.e("MP_ANDROID", "Failed to call native function")
            }
        }
    }
}
