/*
 * Each device check runs under Robolectric here. A test sets up shadow state (app flags, installed
 * packages, a last known location, an APK zip, an open file), launches the check on an IO scope
 * and then reads the stored rows through storedReports. The application and its report table stay
 * the same for the whole of one test, so each assertion also sees the rows that earlier scans
 * wrote. That is how a test shows that a later scan adds nothing, or appends exactly one row.
 */
package app.protect

import android.Manifest
import android.app.Application
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.location.Location
import android.location.LocationManager
import app.talredex.CloneDetector
import app.talredex.DebuggerStartup
import app.talredex.FakeGpsScanner
import app.talredex.ToolScanner
import java.io.File
import java.io.FileInputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ChecksTest {
    @get:Rule
    val folder = TemporaryFolder()

    /**
     * Setup and the report reads both use this one Application, so the checks and the assertions
     * see the same database.
     */
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Most checks are launched on this scope and joined inside runBlocking, so their assertions
     * run only after the launched job has ended.
     */
    private val scope = CoroutineScope(Dispatchers.IO)

    /**
     * sourceDir, when given, points the ApplicationInfo at an APK file that the scanner can open.
     * Otherwise it stays null and the package can be found by its name alone.
     */
    private fun install(packageName: String, sourceDir: String? = null) {
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            this.packageName = packageName
            applicationInfo = ApplicationInfo().apply { this.packageName = packageName; this.sourceDir = sourceDir }
        })
    }

    @Test
    fun theDebuggableFlagIsReported() {
        // Clearing the flag first gives a baseline: with the flag off, the launch must store no
        // rows.
        app.applicationInfo.flags = app.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE.inv()
        runBlocking { DebuggerStartup.launch(scope, app).join() }
        assertEquals(emptyList<Pair<String, String>>(), storedReports(app))

        app.applicationInfo.flags = app.applicationInfo.flags or ApplicationInfo.FLAG_DEBUGGABLE
        runBlocking { DebuggerStartup.launch(scope, app).join() }
        // Exactly one row is stored after the flag is set, so the first launch wrote nothing.
        assertEquals(listOf("DEBUG_ENABLED_APK"), storedReports(app).map { it.first })
    }

    @Test
    fun fakeGpsAppsAreReportedOnlyWithAMockLocation() {
        // Granting this permission lets the scanner read the last known location.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        install("com.lexa.fakegps")
        val locations = shadowOf(app.getSystemService(LocationManager::class.java))
        val location = Location(LocationManager.GPS_PROVIDER).apply { time = 1000L }
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, location)
        runBlocking { FakeGpsScanner.launchScan(scope, app).join() }
        // The spoofer package is installed but the fix is not marked mock, so nothing is stored:
        // the installed app alone does not trigger a report.
        assertEquals(emptyList<Pair<String, String>>(), storedReports(app))

        // The same Location object is flagged mock and set again, so the next scan sees a mock
        // fix.
        location.isMock = true
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, location)
        runBlocking { FakeGpsScanner.launchScan(scope, app).join() }
        // The payload is a JSON object that lists the installed spoofer package under
        // spoofer_apps.
        assertEquals(listOf("GPS_SPOOFER_DETECTED" to """{"spoofer_apps":"com.lexa.fakegps"}"""), storedReports(app))

        // With the package removed and the mock fix still set, a third scan must not add a row, so
        // the count stays at one.
        shadowOf(app.packageManager).removePackage("com.lexa.fakegps")
        runBlocking { FakeGpsScanner.launchScan(scope, app).join() }
        assertEquals(1, storedReports(app).size)
    }

    @Test
    fun aCheckWhoseScopeIsCancelledEndsWithoutAnError() {
        val errors = mutableListOf<Throwable>()
        // Unconfined runs each coroutine started by startAll at once. The handler collects every
        // uncaught exception, so any failure during cancellation would show up in errors.
        val checks = CoroutineScope(Dispatchers.Unconfined + CoroutineExceptionHandler { _, e -> errors.add(e) })
        DebuggerStartup.startAll(checks, app)
        // kotlinx coroutines does not pass a CancellationException to the handler, so errors stays
        // empty unless a check fails in some other way while it is cancelled.
        runBlocking { checks.coroutineContext.job.cancelAndJoin() }
        assertEquals(emptyList<Throwable>(), errors)
    }

    @Test
    fun cheatToolsAreFoundByApkContentAndThenByPackageName() {
        // The APK is a zip with a classes.dex entry whose text contains a URL. The tool is found
        // from that content even though the package name is an ordinary one.
        val apk = folder.newFile("music.apk")
        ZipOutputStream(apk.outputStream()).use { zip ->
            zip.putNextEntry(ZipEntry("classes.dex"))
            zip.write("dex\nhttps://wyflac.com/get\n".toByteArray())
        }
        install("com.spotify.music", apk.path)
        runBlocking { ToolScanner.startScan(scope, app).join() }
        // This package is found by its name alone, without an APK. The expected list holds only
        // two rows, so the second scan, which still sees the first package, does not store that
        // tool again.
        install("cc.madkite.freedom")
        runBlocking { ToolScanner.startScan(scope, app).join() }
        assertEquals(listOf(
            "CHEATING_ATTEMPT_DETECTED" to """{"cheat_engine":"Wyflac"}""",
            "CHEATING_ATTEMPT_DETECTED" to """{"cheat_engine":"FreedomAPK"}"""), storedReports(app))
    }

    @Test
    fun aClonerIsFoundAmongTheOpenFiles() {
        // The folder is named after the package being detected. Holding the file open with
        // FileInputStream keeps it among the process's open files while the detector runs.
        val file = File(folder.newFolder("com.tencent.mmi"), "data").apply { writeText("x") }
        FileInputStream(file).use {
            // startAll is not joined here. idleUntil polls, for up to about five seconds, until a
            // row appears.
            CloneDetector.startAll(scope, app)
            idleUntil { storedReports(app).isNotEmpty() }
        }
        assertEquals(listOf("APP_CLONER_DETECTED" to """{"app_cloner":"KGOMultiSpace"}"""), storedReports(app))
    }
}
