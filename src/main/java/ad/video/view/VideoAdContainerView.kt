/*
 * Combines a video ad view and an end-card view in one frame sized to the video, showing the video
 * first and switching to the end card once the video reports COMPLETE or SKIP. The session owner
 * set on this container is passed to both children, and events from each child reach this
 * container's listener, unchanged from the video and filtered from the end card. After the switch,
 * pause and resume no longer reach the video and adView returns the end card's view.
 */
package ad.video.view

import ad.core.AbstractAdSession
import ad.core.AdContainer
import ad.core.AdEvent
import ad.core.AdSessionListener
import ad.core.AdSessionOwner
import ad.core.ClickEvent
import ad.core.CloseEvent
import ad.core.PauseEvent
import ad.core.TrackingEvent
import ad.view.AdContainerView
import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.isVisible
import app.ad.model.VideoEvent
import app.ad.model.VideoWithEndCardAd

class VideoAdContainerView(
    activity: Activity,
    ad: VideoWithEndCardAd,
    private val videoAdView: AbstractVideoAdView,
    private val companionView: AdContainerView,
) : FrameLayout(activity),
    AdContainer {

    override var listener: AdSessionListener? = null

    /**
     * Both children share the owner, so both register with the same session.
     */
    override var adSessionOwner: AdSessionOwner? = null
        set(value) {
            field = value
            videoAdView.adSessionOwner = value
            companionView.adSessionOwner = value
        }

    private var showingCompanion = false

    init {
        wireListeners()
        setupLayout(ad)
    }

    private fun setupLayout(ad: VideoWithEndCardAd) {
        // Convert the video's dp size to pixels
        val videoWidth = (ad.video.width!! * context.resources.displayMetrics.density).toInt()
        val videoHeight = (ad.video.height!! * context.resources.displayMetrics.density).toInt()
        layoutParams =
            LayoutParams(videoWidth, videoHeight)

        val childLayoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        addView(videoAdView.container, childLayoutParams)
        // Added second, so it draws above the video when shown.
        addView(companionView.container, childLayoutParams)

        companionView.container.isVisible = false // Hide end card initially
    }

    fun wireListeners() {
        companionView.listener = AdSessionListener { forwardEvent(it) }
        videoAdView.listener = AdSessionListener { onVideoEvent(it) }
    }

    private fun forwardEvent(event: AdEvent) {
        // From the end card, clicks become CLICK tracking events, close and pause pass through
        // unchanged, and anything else is dropped.
        val updatedEvent =
            when (event) {
                is ClickEvent -> TrackingEvent(VideoEvent.CLICK)
                is CloseEvent,
                PauseEvent,
                -> event

                else -> null
            } ?: return
        listener?.onEvent(updatedEvent)
    }

    /**
     * Every video event is forwarded unchanged before the switch is checked.
     */
    private fun onVideoEvent(event: AdEvent) {
        listener?.onEvent(event)
        if (event == TrackingEvent(VideoEvent.COMPLETE) || event == TrackingEvent(VideoEvent.SKIP)) {
            // Hide video, show end card
            showingCompanion = true
            videoAdView.container.isVisible = false
            companionView.container.isVisible = true
            // The end card starts, and the session's ad view moves to it.
            companionView.start()
            adSessionOwner?.let { owner ->
                (owner as AbstractAdSession).omidSession?.registerAdView(companionView.adView)
            }
        }
    }

    override val container: View
        get() = this

    override fun start() {
        // Obstructions are registered inside startPlayback before the player view is registered as
        // the ad view.
        videoAdView.startPlayback()
        videoAdView.container.isVisible = true
        adSessionOwner?.let { owner ->
            (owner as AbstractAdSession).omidSession?.registerAdView(videoAdView.adView)
        }
    }

    override fun pause() {
        // Once the end card is showing, pause and resume no longer reach the video.
        if (showingCompanion) return
        videoAdView.pause()
    }

    override fun resume() {
        if (showingCompanion) return
        videoAdView.resume()
    }

    override val adView: View
        get() = if (showingCompanion) companionView.adView else videoAdView.adView

    override fun destroy() {
        videoAdView.destroy()
        // Only the end card's web view is destroyed, while the video view gets its full teardown.
        companionView.adWebView.destroy()
    }
}
