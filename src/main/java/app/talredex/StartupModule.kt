package app.talredex

import android.app.Application
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async

/**
 * Base class for modules that run a set of check tasks concurrently and handle each task's result.
 * Extends [BaseModule].
 */
abstract class StartupModule<T> : BaseModule() {
    abstract val taskFunctions: List<()->T>
    abstract val suspendTasks: List<suspend ()->T>
    abstract fun onTaskResult(result: T, appContext: Application)

    open fun startAll(scope: CoroutineScope, appContext: Application): List<Deferred<T>> {
        val deferredList = mutableListOf<Deferred<T>>()
        taskFunctions.forEach { task ->
            deferredList += scope.async { task() }
        }
        suspendTasks.forEach { task ->
            deferredList += scope.async { task() }
        }
        // onTaskResult runs once per task that completes normally, in completion order, on the
        // completing thread. A task that has already finished gets its handler called at once; a
        // cancelled or failed task has no result to handle.
        deferredList.forEach { d ->
            d.invokeOnCompletion { cause ->
                if (cause == null) onTaskResult(d.getCompleted(), appContext)
            }
        }
        return deferredList
    }
}
