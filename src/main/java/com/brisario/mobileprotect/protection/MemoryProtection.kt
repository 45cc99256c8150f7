package com.brisario.mobileprotect.protection

import android.app.Application
import android.util.Log
import androidx.annotation.Keep
import events.ProtectionEndEvent
import events.ProtectionStartEvent
import threat.events.SecurityReport
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.talredex.FakeGpsScanner
import app.talredex.BaseModule
import app.talredex.ProtectionReactor
import app.protect.MpConfig

object MemoryProtection : BaseModule() {

    override val tag: String = MpConfig.MEMORY_PROTECTION

    private external fun scanMemory()

    private external fun blockInjectedMemory()

    private var hostApplication: Application? = null

    // Kept under this name so the native scan can look it up by name
    @Keep
    @JvmStatic
    private fun onInjectedMemoryFound() {
        // The start event is always reported. The end event and the scanner reaction happen only
        // when protection is enabled.
        SecurityReport.report(ProtectionStartEvent, hostApplication)
        if (isEnabled()) {
            try {
                blockInjectedMemory()
            } catch (e: UnsatisfiedLinkError) {
                throw RuntimeException(
                    "MobileProtect isn't initialised, make sure to call MP.init()",
                )
            } catch (e: Throwable) {
                e.printStackTrace()
                Log.e("MP_ANDROID", "Failed to call native function")
            }

            // This is reached even if blockInjectedMemory() failed with a non-link error, because those are
            // swallowed.
            SecurityReport.report(ProtectionEndEvent, hostApplication)

            // isEnabled() is read again here, not reused from the earlier check.
            ProtectionReactor.report(FakeGpsScanner.tag, isEnabled())
        }
    }

    fun startProtection(scope: CoroutineScope, hostApplication: Application): Job {
        // This is assigned before launching, so onInjectedMemoryFound() can report with it. Until then it is null.
        this.hostApplication = hostApplication
        return scope.launch {
            try {
                scanMemory()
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
