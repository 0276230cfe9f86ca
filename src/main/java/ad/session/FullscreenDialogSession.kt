/*
 * Base of the SDK-rendered fullscreen sessions. A subclass builds its dialog in bindActivity and
 * passes it to show, after which the container lives inside the dialog. Every event goes through
 * onEvent to the event tracker together with the bound listener, so bindListener must run before
 * any event meant for the app. Until then, the tracker receives null. Both close and destroy
 * dismiss the dialog; destroy also ends the OMID session and cancels the scope the session was
 * given.
 */
package ad.session

import ad.core.AbstractAdSession
import ad.core.AdContainer
import ad.core.AdEvent
import ad.core.CloseEvent
import ad.core.FriendlyObstruction
import ads.AdEventListener
import android.view.ViewGroup
import android.widget.FrameLayout
import app.ad.model.Ad
import app.log.Logger
import impression.ImpressionTracker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import ui.fullscreen.FullScreenDialog

/**
 * An SDK-rendered fullscreen ad, built like MvsdkAdSession and shown in a [FullScreenDialog];
 * closing the dialog reports [CloseEvent] and dismisses it.
 */
abstract class FullscreenDialogSession(
    adContainer: AdContainer,
    ad: Ad,
    scope: CoroutineScope,
    omidScript: String,
    impressionUrl: String?,
    clickUrl: String?,
    impressionTracker: ImpressionTracker?,
) : AbstractAdSession(adContainer, ad, scope, omidScript, impressionUrl, clickUrl, impressionTracker),
    RewardHost {
    protected var listener: AdEventListener? = null
    protected var dialog: FullScreenDialog? = null

    override fun bindListener(listener: AdEventListener) {
        this.listener = listener
    }

    /**
     * The close event is reported before dismissal, so the tracker handles it while the dialog
     * still exists.
     */
    protected fun close() {
        onEvent(CloseEvent)
        dialog?.dismiss()
    }

    /**
     * Puts the session's container into [dialog], registers the dialog's overlays with OMID,
     * shows the dialog and starts the container.
     */
    protected fun show(dialog: FullScreenDialog, overlays: List<*>) {
        this.dialog = dialog
        // Index 0 puts the ad beneath the dialog's own views, such as its close button, and
        // MATCH_PARENT makes it fill the dialog.
        dialog.binding.container.addView(
            view.container, 0,
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT),
        )
        // Only FriendlyObstruction entries of the list are registered. The layout listener below
        // registers any that appear later, and both paths do nothing when there is no OMID
        // session.
        overlays.filterIsInstance<FriendlyObstruction>().forEach {
            omidSession?.addObstruction(it.view, it.purpose, it.description)
        }
        dialog.attachLayoutListener { omidSession?.addObstruction(it.view, it.purpose, it.description) }
        // The dialog is shown before start, so the container starts once it is on screen.
        dialog.show()
        view.start()
    }

    override fun onEvent(adEvent: AdEvent) {
        Logger.log { "${javaClass.simpleName} ad event: $adEvent" }
        eventTracker.handleEvent(adEvent, listener)
    }

    override fun onPause() {
        view.pause()
    }

    override fun onResume() {
        view.resume()
    }

    /**
     * Runs whether or not close already dismissed the dialog. The scope is cancelled before
     * scheduleDestroy, so the session's coroutines stop before teardown is scheduled.
     */
    override fun destroy() {
        dialog?.dismiss()
        omidSession?.finishSession()
        scope.cancel()
        scheduleDestroy()
    }

    /**
     * Tells OMID the player state once the session starts; nothing happens when there is no OMID
     * session.
     */
    override fun onSessionStarted() {
        omidSession?.notifyPlayerState()
    }
}
