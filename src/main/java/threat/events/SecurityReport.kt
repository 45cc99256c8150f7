/*
 * Turns a security event into a stored report and fans it out. The companion's report method logs
 * the code, calls a replaceable listener, stores a timestamped record through Sql, and, when the
 * event has a name, passes that name to ActivityWaiter on an IO coroutine.
 */
package threat.events

import android.content.Context
import android.util.Log
import app.protect.ActivityWaiter
import app.talredex.ProtectionReactor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Date
import java.util.UUID

class SecurityReport {

  var reportId: String? = null
  var eventName: String? = null
  var payload: EventData? = null
  var timestamp: Long = 0

  constructor()

  private constructor(eventName: String, payload: EventData?) {
    reportId = UUID.randomUUID().toString()
    this.eventName = eventName
    // A missing payload becomes EventData(null), so reports built here never hold a null payload.
    this.payload = payload ?: EventData(null)
    // Dividing milliseconds by 1000 gives whole seconds since the epoch.
    timestamp = Date().time / 1000
  }

  companion object Reporter {

    /**
     * Defaults to a no-op, and each assignment replaces the previous listener, which runs on the
     * caller's thread before the report is stored.
     */
    var eventListener: (SecurityEvent) -> Unit = {}

    @JvmStatic
    fun report(rawEvent: SecurityEvent, context: Context?) {
      // A null context skips every step, including the log and the listener.
      context?.let {
        Log.d("MP_ANDROID", rawEvent.eventCode)
        eventListener(rawEvent)
        val report = SecurityReport(rawEvent.eventCode, rawEvent.details)
        store(report, it)
        rawEvent.eventName?.let { eventName ->
          // Runs in a new coroutine scope, off the caller's thread
          CoroutineScope(Dispatchers.IO).launch {
            ActivityWaiter.waitForActivity(eventName, ProtectionReactor.reporter, ProtectionReactor.invokeCallbackOnMainThread)
          }
        }
      }
    }

    @Synchronized
    private fun store(report: SecurityReport, context: Context) {
      Sql.getInstance(context).insertReport(report)
    }
  }
}
