package impression

import android.net.ConnectivityManager
import android.net.Network
import app.log.Logger
import kotlinx.coroutines.launch

/**
 * Invalidates the cached seed key when a network becomes available, except for the first one, which sets the baseline.
 */
internal class NetworkChangeCallback(private val provider: SeedKeyProvider) :
    ConnectivityManager.NetworkCallback() {
    /**
     * Registering also delivers onAvailable for an existing matching network. Only the first
     * callback sets networkSeen, and it leaves the cache intact.
     */
    override fun onAvailable(network: Network) {
        if (!provider.networkSeen) {
            provider.networkSeen = true
            return
        }
        Logger.d { "ImpressionSeedKeyProvider: network changed — refreshing seed key" }
        provider.scope.launch { provider.invalidateSeedKey() }
    }
}
