/*
 * Builds one ImpressionTracker per ad from the configuration, and all trackers share one IO scope
 * whose SupervisorJob keeps a failed beacon from cancelling the others. Bid data is worked out up
 * front for the prebid, ADX and unfilled beacons, so the tracker only has to pick an entry.
 */
package impression

import app.auction.IntermediateAd
import app.config.Configuration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

class ImpressionTrackerFactory(
    private val config: Configuration,
    private val seedKeyProvider: SeedKeyProvider,
) {
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun createTracker(intermediateAd: IntermediateAd): ImpressionTracker? {
        if (config.mitUrl.isBlank()) {
            return null
        }
        val sellerKey = config.bundle.ifBlank { config.slug }
        val cpm = intermediateAd.bid?.cpm
        // The ADX cpm falls back from the bid cpm to the ad unit floor and then to the config
        // floor, and adds 0.01 to the result; for example, no bid and a 1.50 floor gives 1.51.
        val bidData = mapOf(
            Beacon.PREBID to ImpressionBidData(
                bidder = intermediateAd.keywords["hb_bidder"] as String? ?: "",
                cpm = cpm ?: 0.0,
                adId = intermediateAd.keywords["hb_adid"] as String? ?: "",
            ),
            Beacon.ADX to ImpressionBidData(
                bidder = "google",
                cpm = (cpm ?: intermediateAd.adUnitParams.floorPrice ?: config.floor) + 0.01,
                adId = "",
            ),
            Beacon.UNFILLED to ImpressionBidData(
                bidder = "none",
                cpm = 0.0,
                adId = "",
            ),
    )
        // Targeting values are turned into strings, and null values stay null, which
        // buildBeaconUrl later sends as empty.
        val context = ImpressionContext(
            bidDataByType = bidData,
            intermediateAd.evvirexTargeting.mapValues { it.value?.toString() },
        )
        return ImpressionTracker(
            mitUrl = config.mitUrl,
            sellerKey= sellerKey,
            context = context,
            seedKeyProvider = seedKeyProvider,
            scope = scope
        )
    }
}
