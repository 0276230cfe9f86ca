package app.dispatch

/**
 * Fires a single tracking pixel. Failure is logged, not thrown.
 */
internal class TrackingPixelFirer(private val url: String) {
    fun fire() {
        // Blocks the calling thread until the request finishes or times out.
        TrackingPixels.firePixel(url)
    }
}
