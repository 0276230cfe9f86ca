package interstitial

import android.app.Activity
import com.evvirex.sdk.MVSDK
import com.evvirex.sdk.adunit.interstitial.InterstitialAdUnitParams

// Delegates to the lazily created presenter held by the SDK component.
val showInterstitial: suspend (InterstitialAdUnitParams, Activity) -> Any? = { adUnitParams, activity ->
    MVSDK.sdkComponent.interstitialPresenter.value.show(adUnitParams, activity)
}
