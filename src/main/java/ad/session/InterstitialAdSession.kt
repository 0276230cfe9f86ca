/*
 * The interstitial form of the dialog session. bindActivity builds a RewardSimpleView whose close
 * action is close, and onEvent adds one visibility rule on top of the shared reporting.
 */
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
    omidScript: String,
    impressionUrl: String?,
    clickUrl: String?,
    impressionTracker: ImpressionTracker?,
) : FullscreenDialogSession(adContainer, ad, scope, omidScript, impressionUrl, clickUrl, impressionTracker) {

    override fun bindActivity(activity: Activity) {
        // Each call builds a new dialog, and show records it as the session's dialog.
        val dialog = RewardSimpleView(activity, ad) { close() }
        show(dialog, dialog.allViews)
    }

    override fun onEvent(adEvent: AdEvent) {
        // Reporting comes first, so the tracker sees COMPLETE or SKIP before the close button
        // appears. TrackingEvent compares by type, which is why freshly built instances match.
        super.onEvent(adEvent)
        // A video leaves the dialog's close button hidden (RewardSimpleView) until it ends.
        if (adEvent == TrackingEvent(TrackingEventType.COMPLETE) || adEvent == TrackingEvent(TrackingEventType.SKIP)) {
            // Does nothing before bindActivity has set a dialog.
            dialog?.binding?.closeButton?.visibility = View.VISIBLE
        }
    }
}
