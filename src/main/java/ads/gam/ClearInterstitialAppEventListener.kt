/*
 * Clears the app event listener of whatever interstitial the shared reference holds, and is used
 * as a no-argument callback.
 */
package ads.gam

import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import java.util.concurrent.atomic.AtomicReference

class ClearInterstitialAppEventListener(private val adRef: AtomicReference<AdManagerInterstitialAd?>) : () -> Unit {
    override fun invoke() {
        // Does nothing if no interstitial was loaded, since the reference is still null.
        adRef.get()?.appEventListener = null
    }
}
