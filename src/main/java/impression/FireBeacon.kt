/*
 * Fires one impression beacon of a given kind for a tracker. invoke suspends until the seed key
 * for the tracker's mit URL and seller key is available. It then builds the URL from that key, the
 * tracking id and the context, logs it, and launches the pixel request, returning before the
 * request is made.
 */
package impression

import app.dispatch.TrackingPixelFirer
import app.dispatch.TrackingPixels
import app.log.Logger
import kotlinx.coroutines.launch

internal class FireBeacon(private val tracker: ImpressionTracker, private val beacon: Beacon) {
    suspend operator fun invoke()  {
        // An empty seed key still yields a beacon URL. The pixel is fired in TrackingPixels' scope
        // without waiting.
        val seedKey = tracker.seedKeyProvider.getSeedKey(tracker.mitUrl, tracker.sellerKey)
        val url = UrlBuilder.buildBeaconUrl(tracker.mitUrl, beacon, tracker.trackingId, seedKey, tracker.context)
        Logger.d { "ImpressionTracker: firing ${beacon.label} beacon → $url" }
        TrackingPixels.scope.launch(block = TrackingPixelFirer(url))
    }
}
