/*
 * The rewarded form of the dialog session. It passes no impression URL, click URL or impression
 * tracker to the base, and wires the dialog's reward callback to the bound listener.
 */
package ad.session

import ad.core.AdContainer
import android.app.Activity
import app.ad.model.Ad
import kotlinx.coroutines.CoroutineScope

/**
 * An SDK-rendered rewarded ad, shown in a [RewardCountdownView]: its countdown (or, without a
 * video, its auto-hide) grants the reward through onReward.
 */
class RewardedAdSession(
    adContainer: AdContainer,
    ad: Ad,
    scope: CoroutineScope,
    omidScript: String,
) : FullscreenDialogSession(adContainer, ad, scope, omidScript, null, null, null) {

    override fun bindActivity(activity: Activity) {
        // listener is read when the reward fires, not when the dialog is built, so a listener
        // bound later still receives it; if none is bound, the reward is dropped.
        val dialog = RewardCountdownView(activity, ad, { close() }, { listener?.onReward() })
        show(dialog, dialog.allViews)
        // Without a video, show() starts no countdown: the reward is granted at once and the
        // close button follows after the auto-hide countdown.
        if (ad.videoCreative() == null) dialog.startAutoHide()
    }
}
