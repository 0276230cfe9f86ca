/*
 * Turns the SDK's rewarded load callbacks into a single GamResult on the suspended continuation. A
 * failure resumes with GamFailed wrapping a VastFormatException built from the error message. A
 * loaded ad resumes with MvsdkWon or GamWon, depending on its metadata.
 */
package ads.gam

import app.errors.VastFormatException
import app.log.Logger
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

internal class RewardedLoadCallback(
    val continuation: CancellableContinuation<GamResult<Any?>>,
    val checkMvMetadata: Boolean,
) : RewardedAdLoadCallback() {
    override fun onAdFailedToLoad(adError: LoadAdError) {
        // Ignores a callback that arrives after the continuation has completed or been cancelled,
        // so it is never resumed twice.
        if (!continuation.isActive) {
            return
        }
        Logger.log(AdLoadFailureLog(adError))
        continuation.resume(GamFailed(VastFormatException(adError.message)))
    }

    override fun onAdLoaded(loadedAd: RewardedAd) {
        if (!continuation.isActive) {
            return
        }
        Logger.log(LoadedLog.INSTANCE)
        val adTitle = loadedAd.adMetadata.getString("AdTitle")
        // Example: with a bid and AdTitle "mvAdLoaded", the result is MvsdkWon with null tracking
        // URLs and the loaded ad is dropped. With no bid, the same ad yields GamWon.
        if (checkMvMetadata && adTitle == "mvAdLoaded") {
            Logger.log(AppEventLog.INSTANCE)
            continuation.resume(MvsdkWon(GamTrackingUrls(null, null)))
            return
        }
        Logger.log(GamWinsLog.INSTANCE)
        continuation.resume(GamWon(loadedAd))
    }
}
