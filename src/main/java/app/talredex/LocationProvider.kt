/*
 * Location helpers for the fake-GPS scan. They offer a permission test that accepts either fine or
 * coarse access, the newest last known fix across enabled providers, and a mock test that picks
 * its API by SDK level. lastLocation suppresses the permission lint, so callers check
 * hasPermission first.
 */
package app.talredex

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Build
import androidx.core.content.ContextCompat

object LocationProvider {
    fun hasPermission(context: Context): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED

    /** The most recent last known location of all providers. */
    @Suppress("MissingPermission")
    fun lastLocation(context: Context): Location? {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // getProviders(true) keeps enabled providers only; providers with no fix drop out and the
        // largest time wins. Example: fixes at 1000 and 5000 ms give the 5000 one, and no fixes
        // give null.
        return manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
    }

    /** A location counts for the fake-GPS scan when it comes from a mock provider. */
    fun isValid(location: Location, context: Context): Boolean =
        if (Build.VERSION.SDK_INT >= 31) location.isMock else @Suppress("DEPRECATION") location.isFromMockProvider
}
