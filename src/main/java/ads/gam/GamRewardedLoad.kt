/*
 * Loads one rewarded ad by suspending until RewardedLoadCallback resumes the continuation with a
 * GamResult. The path and request are built the same way as for interstitials. No controller or
 * cancellation handler is set up here, so only the callback resumes the continuation.
 */
package ads.gam

import android.app.Activity
import app.auction.IntermediateAd
import app.config.PathResolver
import app.log.Logger
import com.google.android.gms.ads.rewarded.RewardedAd
import kotlinx.coroutines.suspendCancellableCoroutine

private fun describeRequest(adUnitPath: String): String {
    return "Requesting GAM rewarded ad with path: $adUnitPath"
}

internal class GamRewardedLoad(
    private val adRequest: IntermediateAd,
    private val loader: GamRewardedLoader,
    private val activity: Activity,
) {
    suspend fun load(): GamResult<Any?> {
        return suspendCancellableCoroutine { cont ->
            val adUnitPath = adRequest.adUnitParams.adUnitPath(
                PathResolver.resolvedGamPath(loader.configuration)
            )
            Logger.log { describeRequest(adUnitPath) }
            val request = loader.requestBuilder.buildRequest(adRequest)
            // The callback uses this flag to compare the ad's AdTitle metadata only when the
            // request has a bid.
            val checkMvMetadata = adRequest.bid != null
            RewardedAd.load(
                activity,
                adUnitPath,
                request,
                RewardedLoadCallback(
                    continuation = cont,
                    checkMvMetadata = checkMvMetadata,
                ),
            )
        }
    }
}
