/*
 * Callable like a function; loads a rewarded ad for the activity via the SDK component's ad unit
 * loader.
 */
package rewardedads

import android.app.Activity
import com.evvirex.sdk.MVSDK
import com.evvirex.sdk.adunit.rewarded.RewardedAdUnitParams

class ShowRewardedAdAction() {
  suspend operator fun invoke(adUnitParams: RewardedAdUnitParams, activity: Activity) =
      MVSDK.sdkComponent.adUnitLoaderLazy.value.loadRewarded(adUnitParams, activity)
}
