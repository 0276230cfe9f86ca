package ad.session

import ad.core.AdContainer
import ad.core.AdEvent
import ad.core.TrackingEvent
import android.app.Activity
import android.view.View
import app.ad.model.Ad
import app.ad.model.TrackingEventType
import impression.ImpressionTracker
import kotlinx.coroutines.CoroutineScope

/** An SDK-rendered interstitial, shown in a [RewardSimpleView]. */
class InterstitialAdSession(
    adContainer: AdContainer,
    ad: Ad,
    scope: CoroutineScope,
    sessionId: String,
    impressionUrl: String?,
    clickUrl: String?,
    impressionTracker: ImpressionTracker?,
) : FullscreenDialogSession(adContainer, ad, scope, sessionId, impressionUrl, clickUrl, impressionTracker) {

    override fun bindActivity(p0: Activity) {
        val dialog = RewardSimpleView(p0, config) { close() }
        show(dialog, dialog.allViews)
    }

    override fun onEvent(adEvent: AdEvent) {
        super.onEvent(adEvent)
        // A video leaves the dialog's close button hidden (RewardSimpleView) until it ends.
        if (adEvent == TrackingEvent(TrackingEventType.COMPLETE) || adEvent == TrackingEvent(TrackingEventType.SKIP)) {
            dialog?.binding?.closeButton?.visibility = View.VISIBLE
        }
    }
}
