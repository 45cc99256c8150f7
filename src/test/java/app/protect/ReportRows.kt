/*
 * Two helpers shared by the protect tests: one reads the report table, the other waits for
 * background checks by running the main looper.
 */
package app.protect

import android.content.Context
import android.os.Looper
import org.robolectric.Shadows.shadowOf
import threat.events.Sql

/** The event codes and payloads stored in the report table, in insertion order. */
fun storedReports(context: Context): List<Pair<String, String>> =
    Sql.getInstance(context).readableDatabase.rawQuery("SELECT event_name, payload FROM reports ORDER BY rowid", null).use { c ->
        generateSequence { if (c.moveToNext()) c.getString(0) to c.getString(1) else null }.toList()
    }

/** Runs the main looper while background checks finish, until the condition holds (at most 5 s). */
fun idleUntil(condition: () -> Boolean) {
    // 100 rounds with a 50 ms sleep give the 5 s bound. If the condition never holds, the helper
    // returns quietly and the caller's assertion fails.
    repeat(100) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(50)
    }
}
