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

private fun describeEvent(obj: AdEvent): String {
    return "MvsdkAdSession ad event: $obj"
}

class MvsdkAdSession(
    adContainer: AdContainer,
    ad: Ad,
    scope: CoroutineScope,
    sessionId: String,
    screenUid: String?,
    mediaUid: String?,
    impressionTracker: ImpressionTracker?,
) : AbstractAdSession(adContainer, ad, scope, sessionId, screenUid, mediaUid, impressionTracker),
    ContainerRewardHost {
    private var listener: AdEventListener? = null

    override val container: View
        get() = view.container

    /**
     * The container starts when the session is built, before any listener is bound.
     */
    init {
        adContainer.start()
    }

    override fun bindListener(listener: AdEventListener) {
        this.listener = listener
    }

    override fun onEvent(adEvent: AdEvent) {
        Logger.log { describeEvent(obj = adEvent) }
        // Routes with the listener as it is now, which is still null until bindListener is called.
        sessionHelper.handleEvent(adEvent, listener)
    }

    override fun onPause() {
        view.pause()
    }

    override fun onResume() {
        view.resume()
    }

    /**
     * Verification is finished before the scope is cancelled, and the destroy is scheduled last.
     */
    override fun destroy() {
        omidSession?.finishSession()
        scope.cancel()
        scheduleDestroy()
    }

    override fun onSessionStarted() {
        // Without verification, nothing is reported.
        omidSession?.notifyPlayerState()
    }

}
