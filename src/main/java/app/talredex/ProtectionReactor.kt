/*
 * Turns a protection event into an optional callback and, when asked, the end of the process. Each
 * report runs in its own main-thread coroutine under the shared mutex, so concurrent reports run
 * one after another. A terminating report then closes the activity and tasks and kills the
 * process.
 */
package app.talredex

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.os.Process
import android.system.Os
import app.protect.ActivityWaiter
import app.protect.MobileProtect
import java.lang.ref.WeakReference
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull

object ProtectionReactor {
    var reportNonTerminating = false
    var invokeCallbackOnMainThread = true
    var reporter = ProtectionDefaults.defaultReporter
    val resumedActivity = CompletableDeferred<WeakReference<Activity>>()
    fun report(reason: String, terminate: Boolean){
        // Reports that do not terminate are dropped unless reportNonTerminating is set.
        if (!terminate && !reportNonTerminating) return
        CoroutineScope(SupervisorJob() + Dispatchers.Main).launch {
            ProtectionDefaults.mutex.withLock {
                listOfNotNull(
                    if (reporter != ProtectionDefaults.defaultReporter) async {
                        withTimeout(10000) {
                            ActivityWaiter.waitForActivity(reason, reporter, invokeCallbackOnMainThread)
                        }
                    } else null,
                    async {
                        // Stopping the protection manager runs on the main thread whatever the
                        // reporter, limited to one second.
                        withTimeout(1000) { withContext(Dispatchers.Main) { MobileProtect.stopProtectionManager() } }
                    },
                ).joinAll()
                if (terminate) {
                    // This waits up to 100 ms for the activity; without one, or once the reference
                    // is cleared, the app's tasks are still removed and the process ended below.
                    withTimeoutOrNull(100) {resumedActivity.await().get()?.apply {
                        finishAffinity()
                        finishAndRemoveTask()
                    } }
                    (MobileProtect.application!!.applicationContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).run {
                        appTasks.forEach { it.finishAndRemoveTask() }
                    }
                    // Each later call runs only if the process survived the earlier ones: SIGKILL,
                    // then the Android kill helper, then a JVM exit with status 10.
                    Os.kill(Process.myPid(), 9)
                    Process.killProcess(Process.myPid())
                    Runtime.getRuntime().exit(10)
                }
            }
        }
    }
}
