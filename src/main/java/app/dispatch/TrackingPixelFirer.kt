package app.dispatch

import kotlinx.coroutines.CoroutineScope

/**
 * Fires a single tracking pixel. Failure is logged, not thrown. Used as a coroutine body:
 * `scope.launch(block = TrackingPixelFirer(url))`.
 */
internal class TrackingPixelFirer(private val url: String) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = fire()

    fun fire() {
        // Blocks the calling thread until the request finishes or times out.
        TrackingPixels.firePixel(url)
    }
}
