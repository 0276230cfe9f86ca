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
    sessionId: String,
) : FullscreenDialogSession(adContainer, ad, scope, sessionId, null, null, null) {

    override fun bindActivity(p0: Activity) {
        val dialog = RewardCountdownView(p0, config, { close() }, { listener?.onReward() })
        show(dialog, dialog.allViews)
        // Without a video, show() starts no countdown: the reward is granted at once and the
        // close button follows after the auto-hide countdown.
        if (config.videoCreative() == null) dialog.startAutoHide()
    }
}
