/*
 * Entry point for rewarded loads. Each load call builds a fresh GamRewardedLoad that reads this
 * loader's configuration and request builder. Unlike the interstitial loader, it holds no timeout
 * value.
 */
package ads.gam

import android.app.Activity
import app.auction.IntermediateAd
import app.config.Configuration
import gam.adapter.GamAdRequestBuilder
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GamRewardedLoader(
    val configuration: Configuration,
    val requestBuilder: GamAdRequestBuilder,
) : AdHandler {
    /**
     * Used by every rewarded load, so the SDK load call starts on the main thread.
     */
    val dispatcher: CoroutineDispatcher = Dispatchers.Main

    override suspend fun load(
        adRequest: IntermediateAd,
        activity: Activity
    ): GamResult<*> {
        // Switches to the main dispatcher for the whole load and returns its GamResult.
        return withContext(dispatcher) {
            GamRewardedLoad(
                adRequest = adRequest,
                loader = this@GamRewardedLoader,
                activity = activity
            ).load()
        }
    }

}
