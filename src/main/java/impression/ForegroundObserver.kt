package impression

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.log.Logger
import kotlinx.coroutines.launch

/**
 * Invalidates the cached seed key when the app enters the foreground so that the next request fetches a fresh key.
 */
internal class ForegroundObserver(private val provider: SeedKeyProvider) :
    DefaultLifecycleObserver {
    /**
     * This also fires right after registration if the process is already started. Invalidation
     * runs in the provider's scope.
     */
    override fun onStart(owner: LifecycleOwner) {
        Logger.d { "ImpressionSeedKeyProvider: app foregrounded — refreshing seed key" }
        provider.scope.launch { provider.invalidateSeedKey() }
    }
}
