/*
 * Passes GAM interstitial load callbacks to a GamAdController. On load, it stores the ad in the
 * shared reference and attaches the controller's app event listener to the ad itself when app
 * events are used. It then lets the controller resolve at once or start the timeout. Failures go
 * to onGamAdFailed.
 */
package ads.gam

import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback
import java.util.concurrent.atomic.AtomicReference

class InterstitialLoadCallback(
    private val adRef: AtomicReference<AdManagerInterstitialAd?>,
    private val useAppEvents: Boolean,
    private val controller: GamAdController,
    private val onCancel: () -> Unit
) : AdManagerInterstitialAdLoadCallback() {
    override fun onAdLoaded(ad: AdManagerInterstitialAd) {
        adRef.set(ad)

        if (useAppEvents) {
            ad.appEventListener = controller.appEventListener(onCancel)
        }

        controller.onGamAdLoaded(ad, useAppEvents, onCancel)
    }

    override fun onAdFailedToLoad(e: LoadAdError) = controller.onGamAdFailed(e, onCancel)
}
