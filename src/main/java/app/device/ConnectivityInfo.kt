/*
 * Reports the active network as WIFI, CELLULAR or UNKNOWN and checks the permission before
 * touching ConnectivityManager. A missing permission, service, active network or set of
 * capabilities yields UNKNOWN instead of an exception.
 */
package app.device

import android.Manifest
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import app.context.ContextHolder
import app.env.AppEnvironment
import app.env.PermissionChecker

/** The current connection type, read only while the network-state permission is granted. */
class ConnectivityInfo(
    private val environment: AppEnvironment,
    private val permissions: PermissionChecker,
) : ConnectionTypeProvider {
    enum class ConnectionType { UNKNOWN, WIFI, CELLULAR }

    fun connectionType(): ConnectionType {
        if (!permissions.isGranted(Manifest.permission.ACCESS_NETWORK_STATE)) return ConnectionType.UNKNOWN
        // The cast throws ClassCastException unless environment is a ContextHolder.
        val manager = (environment as ContextHolder).context.getSystemService(Context.CONNECTIVITY_SERVICE)
            as? ConnectivityManager ?: return ConnectionType.UNKNOWN
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return ConnectionType.UNKNOWN
        return when {
            // WIFI is tested first, so a network reporting both transports counts as WIFI;
            // ethernet alone gives UNKNOWN.
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> ConnectionType.WIFI
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> ConnectionType.CELLULAR
            else -> ConnectionType.UNKNOWN
        }
    }
}
