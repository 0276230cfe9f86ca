/*
 * Entry point for interstitial loads. Each load call builds a fresh GamInterstitialLoad on the
 * main dispatcher, which reads this loader's configuration, request builder, timeout and
 * dispatcher.
 */
package ads.gam

import android.app.Activity
import app.auction.IntermediateAd
import app.config.Configuration
import gam.adapter.GamAdRequestBuilder
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GamInterstitialLoader(
    val configuration: Configuration,
    val requestBuilder: GamAdRequestBuilder,
) : AdHandler {
    /**
     * Fixed at 600 ms and passed as timeoutMs to every GamAdController.
     */
    val timeoutMillis: Long = 600L
    val dispatcher: CoroutineDispatcher = Dispatchers.Main

    override suspend fun load(
        adRequest: IntermediateAd,
        activity: Activity
    ): GamResult<*> {
        // The whole load, including the SDK load call, runs on dispatcher, which is
        // Dispatchers.Main.
        return withContext(dispatcher) {
            GamInterstitialLoad(
                adRequest = adRequest,
                loader = this@GamInterstitialLoader,
                activity = activity,
            ).load()
        }
    }

}
