package ad.session

import ad.core.AbstractAdSession
import ad.core.AdContainer
import ad.core.AdEvent
import ad.core.PlayEvent
import ads.AdEventListener
import android.app.Activity
import app.ad.model.Ad
import app.log.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

/**
 * An SDK-rendered rewarded ad, shown in a [RewardCountdownView]: its countdown (or, without a
 * video, its auto-hide) grants the reward through onReward; closing reports [PlayEvent].
 */
class RewardedAdSession(
    adContainer: AdContainer,
    ad: Ad,
    scope: CoroutineScope,
    sessionId: String,
) : AbstractAdSession(adContainer, ad, scope, sessionId, null, null, null),
    RewardHost {
    private var listener: AdEventListener? = null
    private var dialog: RewardCountdownView? = null

    override fun bindListener(p0: AdEventListener) {
        listener = p0
    }

    override fun bindActivity(p0: Activity) {
        val dialog = RewardCountdownView(p0, config, { close() }, { listener?.onReward() })
        this.dialog = dialog
        InterstitialAdSession.showInDialog(this, dialog, dialog.allViews)
        // Without a video, show() starts no countdown: the reward is granted at once and the
        // close button follows after the auto-hide countdown.
        if (config.videoCreative() == null) dialog.startAutoHide()
    }

    private fun close() {
        onEvent(PlayEvent)
        dialog?.dismiss()
    }

    override fun onEvent(adEvent: AdEvent) {
        Logger.log { "RewardedAdSession ad event: $adEvent" }
        sessionHelper.handleEvent(adEvent, listener)
    }

    override fun onPause() {
        view.pause()
    }

    override fun onResume() {
        view.stop()
    }

    override fun destroy() {
        dialog?.dismiss()
        omidSession?.finishSession()
        scope.cancel()
        scheduleDestroy()
    }

    override fun onSessionStarted() {
        omidSession?.notifyPlayerState()
    }
}
