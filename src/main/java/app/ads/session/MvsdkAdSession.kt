/*
 * Ad session that passes container events to the inherited event tracker together with the bound
 * listener. It also relays pause and resume to the view. The container is started as soon as the
 * session is built. On destroy, it finishes the OMID session, cancels the scope and then schedules
 * the destroy.
 */
package app.ads.session

import ad.core.AbstractAdSession
import ad.core.AdContainer
import ad.core.AdEvent
import ads.AdEventListener
import android.view.View
import app.ad.model.Ad
import app.log.Logger
import impression.ImpressionTracker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

private fun describeEvent(event: AdEvent): String {
    return "MvsdkAdSession ad event: $event"
}

class MvsdkAdSession(
    adContainer: AdContainer,
    ad: Ad,
    scope: CoroutineScope,
    omidScript: String,
    impressionUrl: String?,
    clickUrl: String?,
    impressionTracker: ImpressionTracker?,
) : AbstractAdSession(adContainer, ad, scope, omidScript, impressionUrl, clickUrl, impressionTracker),
    ContainerRewardHost {
    /**
     * Stays null until bindListener runs, so events handled earlier reach the tracker with a null
     * listener.
     */
    private var listener: AdEventListener? = null

    override val container: View
        get() = view.container

    init {
        // Runs during construction, before any listener can be bound.
        adContainer.start()
    }

    override fun bindListener(listener: AdEventListener) {
        this.listener = listener
    }

    override fun onEvent(adEvent: AdEvent) {
        Logger.log { describeEvent(event = adEvent) }
        eventTracker.handleEvent(adEvent, listener)
    }

    override fun onPause() {
        view.pause()
    }

    override fun onResume() {
        view.resume()
    }

    override fun destroy() {
        omidSession?.finishSession()
        // Cancelling the scope here stops the session's coroutines before scheduleDestroy runs.
        scope.cancel()
        scheduleDestroy()
    }

    override fun onSessionStarted() {
        omidSession?.notifyPlayerState()
    }

}
