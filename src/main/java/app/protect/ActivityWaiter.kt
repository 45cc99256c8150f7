/*
 * Invokes a protection callback with a reason after waiting up to one second for a resumed
 * activity. It runs on the main or IO dispatcher, as requested, and logs an error afterwards if
 * the wait timed out.
 */
package app.protect

import android.util.Log

import app.talredex.ProtectionDefaults
import app.talredex.ProtectionReactor

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

object ActivityWaiter {

    suspend fun waitForActivity(
        reason: String,
        protectionCallback: suspend (String) -> Unit,
        invokeOnMainThread: Boolean
    ) {
        // Returns at once, with no wait and no call, when the callback equals the default
        // reporter.
        if (protectionCallback == ProtectionDefaults.defaultReporter) return

        // Wait up to one second for an activity
        val activity = withTimeoutOrNull(1000L) {
            // Yields null if no activity arrives within the timeout.
            ProtectionReactor.resumedActivity.await()
        }

        val dispatcher = when (invokeOnMainThread) {
            true -> Dispatchers.Main
            false -> Dispatchers.IO
        }

        withContext(dispatcher) {
            protectionCallback.invoke(reason)
        }

        // The callback has already run at this point, so a timeout only adds this log line.
        if (activity == null) {
            Log.e("MP_ANDROID", "Timed out waiting for activity")
        }
    }
}
