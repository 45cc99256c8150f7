/*
 * One SQLite database, mobileprotect.db at schema version 1, holding one reports table.
 * getInstance hands out one shared helper per application context, and insertReport writes each
 * report as one row with its payload as JSON.
 */
package threat.events

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/** The local table of security reports. */
class Sql private constructor(val context: Context) : SQLiteOpenHelper(context, "mobileprotect.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE reports (report_id TEXT PRIMARY KEY, event_name TEXT, payload TEXT, timestamp INTEGER)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    fun insertReport(report: SecurityReport) {
        val values = ContentValues().apply {
            put("report_id", report.reportId)
            put("event_name", report.eventName)
            put("payload", report.payload?.toJson())
            put("timestamp", report.timestamp)
        }
        // insert returns -1 on failure rather than throwing, so a report whose report_id is
        // already stored leaves the first row as it is.
        writableDatabase.insert("reports", null, values)
    }

    companion object {
        private var instance: Sql? = null

        @Synchronized
        fun getInstance(context: Context): Sql {
            // Only the application context is held, so the static instance keeps no activity
            // alive.
            val app = context.applicationContext
            // A helper bound to a different application context is replaced. @Synchronized keeps
            // two threads from creating two helpers at once.
            return instance?.takeIf { it.context === app } ?: Sql(app).also { instance = it }
        }
    }
}
