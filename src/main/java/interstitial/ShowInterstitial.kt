package interstitial

import ad.session.RewardHost
import android.app.Activity
import com.evvirex.sdk.MVSDK
import com.evvirex.sdk.adunit.interstitial.InterstitialAdUnitParams

// Delegates to the lazily created presenter held by the SDK component.
val showInterstitial: suspend (InterstitialAdUnitParams, Activity) -> RewardHost = { adUnitParams, activity ->
    MVSDK.sdkComponent.adUnitLoaderLazy.value.loadInterstitial(adUnitParams, activity)
}
