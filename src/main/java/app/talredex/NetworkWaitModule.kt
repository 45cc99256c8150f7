/*
 * Polls the active network's capabilities every 500 ms in a coroutine on the caller's scope,
 * looking for a VPN transport. On the first poll that sees one, it reports a detection event, adds
 * a block event only when the module is enabled, passes the outcome to ProtectionReactor, and
 * stops. Without network-state permission, no polling starts and an already completed Job is
 * returned.
 */
package app.talredex

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.core.content.ContextCompat
import app.protect.MpConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import threat.events.SecurityEvent
import threat.events.SecurityReport

object NetworkWaitModule : BaseModule() {

    override val tag: String = MpConfig.VPN_CHECK

    fun startNetworkWatch(scope: CoroutineScope, appContext: Application): Job {
        if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
            return Job().apply { complete() }
        }
        return scope.launch {
            while (true) {
                // Any failure in the lookup, or no active network, counts as no VPN, so the loop
                // keeps polling.
                val networkStatus = runCatching {
                    val connectivityManager = appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                    val capabilities        = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
                    capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) ?: false
                }.getOrDefault(false)

                if (networkStatus) {
                    SecurityReport.report(SecurityEvent.VpnEvent.VpnDetected, appContext)
                    if (isEnabled()) SecurityReport.report(SecurityEvent.VpnEvent.VpnBlocked, appContext)
                    ProtectionReactor.report(tag, isEnabled())
                    break
                }
                delay(500)
            }
        }
    }
}
