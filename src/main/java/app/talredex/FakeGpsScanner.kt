/*
 * Reports location-spoofing apps found on the device. launchScan first needs location permission,
 * a last known location, and LocationProvider's approval of that location. It then matches
 * installed package names against the enum's list, so the scan only runs when the device is
 * actually providing location data.
 */
package app.talredex

import android.content.Context
import app.protect.MpConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import threat.events.SecurityEvent
import threat.events.SecurityReport

object FakeGpsScanner : BaseModule() {


    override val tag: String = MpConfig.FAKE_GPS_TAG

    /**
     * Each constant carries one package name; adding a constant is enough to include it in
     * packageNames.
     */
    enum class FakeGpsApp(
        private val packageName: String
    ) {
        FAKE_GPS_LOCATION("com.lexa.fakegps"),
        FAKE_GPS("com.blogspot.newapphorizons.fakegps"),
        FAKE_GPS_LOCATION_SPOOFER("com.hopefactory2021.fakegpslocation"),
        FAKE_GPS_LOCATION_LOCAEDIT("com.mobile.fakelocation"),
        LOCATION_CHANGER_FAKE_GPS_MOCK("fake.gps.location.emulator"),
        FAKE_GPS_MOCK_LOCATION("top.tinysoft.fakegps"),
        FAKE_GPS_LOCATION_PROFESSIONAL("com.just4funtools.fakegpslocationprofessional"),
        FLASH_GO_FAKE_GPS_LOCATION("fakegps.fakelocation.mocklocation.gpsfaker"),
        FAKE_GPS_JOYSTICK_AND_ROUTES_GO("com.incorporateapps.fakegps_route"),
        FAKE_GPS_LOCATION_SPOOFER_JIB("com.incorporateapps.fakegps.fre"),
        GPS_EMULATOR("com.rosteam.gpsemulator"),
        FAKE_GPS_JOYSTICK_AND_ROUTE_EVEZZON("com.evezzon.fakegps"),
        LOCATION_CHANGER_FAKE_GPS("com.locationchanger"),
        ANY_GO_GPS_EMUALTOR("com.luckydog.anygoapp"),
        LOCKITO_GPS_ITINERARY_FAKER("fr.jdurand.lockito"),
        DS_FAKE_GPS_LOCATION("com.discipleskies.mock_location_spoofer"),
        FAKE_GPS_LOCATION_CHANGER("com.fakegpslocation.spoofer"),
        FAKE_GPS_JOYSTICK_AND_ROUTE("com.fakegps.fakelocation"),
        FAKE_GPS_JOYSTICK_POGOSKILL("com.pogoskill.fakegps"),
        IANYGO_JOYSTICK_FINGER_TRAVEL("com.tenorshare.ianygo.fakegps");

        companion object {
            /**
             * Built once, in declaration order; `in` on this List is a linear scan for each
             * installed package.
             */
            val packageNames: List<String> = entries.map { it.packageName }
        }
    }

    fun launchScan(scope: CoroutineScope, context: Context): Job = scope.launch {
        // Each failed precondition here and on the next two lines ends the coroutine with no event
        // reported.
        if (!LocationProvider.hasPermission(context)) return@launch
        val location = LocationProvider.lastLocation(context) ?: return@launch
        if (!LocationProvider.isValid(location, context)) return@launch
        // With flags 0, getInstalledPackages returns basic PackageInfo entries, and only package
        // names are used. On newer Android versions, package visibility rules can hide apps from
        // this list.
        val installed = context.packageManager.getInstalledPackages(0)
            .map { it.packageName }
            .filter { it in FakeGpsApp.packageNames }
        // No match means no events, so an empty list is never reported.
        if (installed.isEmpty()) return@launch

        // Matched names keep the order that getInstalledPackages returned them in, and duplicates
        // are not removed.
        SecurityReport.report(SecurityEvent.GpsSpooferEvent.GpsSpooferDetected(installed), context)
        // Detection is stored whenever a listed spoofer is installed. The blocked event and the
        // reactor report happen only when the module is enabled.
        if (!isEnabled()) return@launch
        SecurityReport.report(SecurityEvent.GpsSpooferEvent.GpsSpooferBlocked(installed), context)
        // Reached only after the enabled check above, so the reactor is always told the module is
        // enabled here.
        ProtectionReactor.report(tag, isEnabled())
    }
}
