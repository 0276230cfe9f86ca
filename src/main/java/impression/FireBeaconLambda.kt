package impression

import app.dispatch.TrackingPixelFirer
import app.dispatch.TrackingPixels
import app.log.Logger
import kotlinx.coroutines.launch

internal class FireBeaconLambda(private val impression: ImpressionTracker, private val beacon: Beacon) {
    suspend operator fun invoke()  {
        // An empty seed key still yields a beacon URL. The pixel is fired in TrackingPixels' scope
        // without waiting.
        val seedKey = impression.sender.getSeedKey(impression.mitUrl, impression.sellerKey)
        val url = UrlBuilder.buildBeaconUrl(impression.mitUrl, beacon, impression.trackingId, seedKey, impression.bidResponse)
        Logger.d { "ImpressionTracker: firing ${beacon.label} beacon → $url" }
        TrackingPixels.scope.launch(block = TrackingPixelFirer(url))
    }
}
