package impression

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Handler
import android.os.Looper
import androidx.annotation.MainThread
import androidx.annotation.VisibleForTesting
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.ProcessLifecycleOwner
import app.dispatch.HttpFetcher
import app.dispatch.HttpMethod
import app.log.Logger
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.async
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Fetches the seed key from the URL built for the seller and caches it in memory.
 * Shares a single in-flight fetch; a generation counter keeps a fetch that started before an invalidation from being cached.
 */
class SeedKeyProvider(
    private val api: HttpFetcher,
    internal val scope: CoroutineScope) {
    private val mutex = Mutex()
    private var cachedSeedKey: String? = null
    private var pendingFetch: Deferred<String>? = null
    private var fetchGeneration = 0

    /**
     * Returns the cached sk, joins the in-flight fetch, or starts a new fetch. Returns "" when no URL can be built.
     */
    internal suspend fun getSeedKey(mitUrl: String, sellerKey: String): String {
        val url = UrlBuilder.buildSellerUrl(mitUrl, sellerKey) ?: return ""
        // The lock guards only the cache and the pending fetch, and await runs outside it, so
        // joiners don't queue on the mutex while a fetch is in flight.
        val (deferred, gen, isNew) = mutex.withLock {
            // withLock is inline, so this returns from getSeedKey and still releases the lock.
            cachedSeedKey?.let { return it }
            
            val existing = pendingFetch
            if (existing != null) {
                // A joiner never caches the result or clears pendingFetch; only the caller that
                // started the fetch does.
                return@withLock FetchResult(existing, fetchGeneration, isNew = false)
            }

            // Runs in the provider's scope, not the caller's, so joiners still get a result if the
            // starting caller is cancelled.
            val newDeferred = scope.async { fetchSeedKey(url) }
            pendingFetch = newDeferred
            FetchResult(newDeferred, fetchGeneration, isNew = true)
        }
        val result = try {
            deferred.await()
        } catch (e: CancellationException) {
            // A cancelled starter still clears its fetch, so later callers don't join it forever.
            if (isNew) withContext(NonCancellable) { mutex.withLock { pendingFetch = null } }
            throw e
        }
        if (isNew) {
            mutex.withLock {
                // An empty result is never cached, so the next call retries. If the fetch started
                // at generation 0 and an invalidation bumped it to 1, the result is returned but
                // not cached.
                if (result.isNotEmpty() && gen == fetchGeneration) cachedSeedKey = result
                // Cleared even when nothing was cached, so the next call starts a fresh fetch.
                pendingFetch = null
            }
        }
        return result
    }

    private suspend fun fetchSeedKey(url: String): String = try {
        api.fetch(url, HttpMethod.GET, "").trim()
    } catch (e: Throwable) {
        Logger.e { "ImpressionSeedKeyProvider: failed to fetch seed key — beacons will send empty sk" }
        ""
    }

    /**
     * Clears the cached sk and increments the generation, so an in-flight fetch is not cached; it is not cancelled.
     * Returns the previous generation.
     */
    internal suspend fun invalidateSeedKey() = mutex.withLock {
        cachedSeedKey = null
        fetchGeneration++
    }

    // Network-change and foreground detection — invalidates the cached seed key so the next request fetches a fresh one.
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }
    private var lifecycleObserver: ForegroundObserver? = null
    private var networkCallback: NetworkChangeCallback? = null
    private var connectivityManager: ConnectivityManager? = null

    @VisibleForTesting
    internal var networkSeen = false

    /**
     * Starts best-effort cache invalidation when the process comes to the foreground or, after the first available network has set the baseline, a network becomes available.
     */
    internal fun startNetworkMonitoring(context: Context) {
        // A repeated call does nothing until stopNetworkMonitoring clears the observer.
        if (lifecycleObserver != null) return
        startLifecycleMonitoring()
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        connectivityManager = cm
        val callback = NetworkChangeCallback(this)
        networkCallback = callback
        val request = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build()
        // If registration fails, foreground invalidation still works.
        runCatching { cm?.registerNetworkCallback(request, callback) }
    }

    /**
     * Stops network-change detection and clears tracking state.
     */
    internal fun stopNetworkMonitoring() {
        stopLifecycleMonitoring()
        networkCallback?.let { runCatching { connectivityManager?.unregisterNetworkCallback(it) } }
        networkCallback = null
        connectivityManager = null
        // The next start treats its first available network as the baseline again.
        networkSeen = false
    }

    private fun startLifecycleMonitoring() {
        val observer = ForegroundObserver(this)
        lifecycleObserver = observer
        // Lifecycle observers must be added on the main thread, so callers can be on any thread.
        mainHandler.post {
            registerLifecycleObserver(observer)
        }
    }

    private fun stopLifecycleMonitoring() {
        lifecycleObserver?.let { observer ->
            mainHandler.post {
                unregisterLifecycleObserver(observer)
            }
        }
        // Cleared at once so startNetworkMonitoring can run again before the post executes.
        lifecycleObserver = null
    }

    @MainThread
    @VisibleForTesting
    internal open fun registerLifecycleObserver(observer: DefaultLifecycleObserver) {
        ProcessLifecycleOwner.get().lifecycle.addObserver(observer)
    }

    @MainThread
    @VisibleForTesting
    internal open fun unregisterLifecycleObserver(observer: DefaultLifecycleObserver) {
        ProcessLifecycleOwner.get().lifecycle.removeObserver(observer)
    }

    private data class FetchResult(val deferred: Deferred<String>, val generation: Int, val isNew: Boolean)
}
