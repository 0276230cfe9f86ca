package ad.session

import ad.core.AbstractAdSession
import ad.core.AdContainer
import ad.core.AdEvent
import ad.core.PlayEvent
import ad.core.TrackingEvent
import ads.AdEventListener
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.ad.model.Ad
import app.ad.model.TrackingEventType
import app.log.Logger
import impression.ImpressionTracker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

/**
 * An SDK-rendered interstitial, built like MvsdkAdSession and shown in a [RewardSimpleView]; its
 * close reports [PlayEvent] (the close event) and dismisses the dialog.
 */
class InterstitialAdSession(
    adContainer: AdContainer,
    ad: Ad,
    scope: CoroutineScope,
    sessionId: String,
    impressionUrl: String?,
    clickUrl: String?,
    impressionTracker: ImpressionTracker?,
) : AbstractAdSession(adContainer, ad, scope, sessionId, impressionUrl, clickUrl, impressionTracker),
    RewardHost {
    private var listener: AdEventListener? = null
    private var dialog: RewardSimpleView? = null

    override fun bindListener(p0: AdEventListener) {
        listener = p0
    }

    override fun bindActivity(p0: Activity) {
        val dialog = RewardSimpleView(p0, config) { close() }
        showInDialog(this, dialog, dialog.allViews)
        this.dialog = dialog
    }

    private fun close() {
        onEvent(PlayEvent)
        dialog?.dismiss()
    }

    override fun onEvent(adEvent: AdEvent) {
        Logger.log { "InterstitialAdSession ad event: $adEvent" }
        sessionHelper.handleEvent(adEvent, listener)
        // A video leaves the dialog's close button hidden (RewardSimpleView) until it ends.
        if (adEvent == TrackingEvent(TrackingEventType.COMPLETE) || adEvent == TrackingEvent(TrackingEventType.SKIP)) {
            dialog?.binding?.closeButton?.visibility = View.VISIBLE
        }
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

    internal companion object {
        /**
         * Puts the session's container into [dialog], registers the dialog's overlays with OMID,
         * shows the dialog and starts the container.
         */
        fun showInDialog(session: AbstractAdSession, dialog: ui.fullscreen.FullScreenDialog, overlays: List<*>) {
            dialog.binding.container.addView(
                session.view.container, 0,
                FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT),
            )
            overlays.filterIsInstance<ad.core.FriendlyObstruction>().forEach {
                session.omidSession?.addObstruction(it.view, it.purpose, it.description)
            }
            dialog.attachLayoutListener { session.omidSession?.addObstruction(it.view, it.purpose, it.description) }
            dialog.show()
            session.view.start()
        }
    }
}
