package ads.gam

import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import kotlin.jvm.internal.Ref

class ClearAppEventListener2(private val adRef: Ref.ObjectRef<AdManagerInterstitialAd?>) : () -> Unit {
    override fun invoke() {
        // Does nothing if no interstitial was loaded, since the reference is still null.
        adRef.element?.appEventListener = null
    }
}
