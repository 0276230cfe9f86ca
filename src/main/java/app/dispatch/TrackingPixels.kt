package app.dispatch

import app.log.Logger
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Tracking-pixel facade: fires each URL once with a GET request. Errors are
 * logged, not thrown.
 *
 * [firePixels] launches each pixel on [scope]; [firePixel] fires one pixel
 * synchronously.
 */
internal object TrackingPixels {
    /**
     * SupervisorJob keeps one failed pixel from cancelling the others.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun firePixels(urls: List<String>) {
        // Each URL fires in its own coroutine, so send order is not kept.
        urls.forEach { url -> scope.launch { firePixel(url) } }
    }

    fun firePixel(url: String) {
        // Any exception, including a malformed URL, is logged here rather than thrown.
        runCatching {
            val conn = URL(url).openConnection() as HttpURLConnection
            conn.requestMethod = "GET"
            conn.connectTimeout = 5_000
            conn.readTimeout = 5_000
            conn.connect()
            conn.responseCode // Trigger request execution.
            conn.disconnect()
        }.onFailure {
            Logger.log { "Tracking pixel failed for $url. Exception: $it" }
        }
    }
}
