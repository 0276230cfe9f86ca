/*
 * Hosts a video ad over an inflated overlay layout, forwards player callbacks to the session
 * listener as tracking events, and handles skip, completion, user pause and auto-pause on
 * visibility. Playback moves through PlaybackState values: startPlayback and reset set PLAYING,
 * pause and resume toggle PAUSED_BY_USER, viewability changes toggle PAUSED_AUTO, and a skip click
 * or the player's CompleteEvent sets COMPLETE. A ProgressTimer, built with the skip offset and the
 * player's position, runs on this view's scope and is cancelled and restarted alongside playback.
 * Subclasses supply the player's layout params, view setup and completion handling, and destroy
 * tears everything down.
 */
package ad.video.view

import ad.core.AbstractAdSession
import ad.core.AdContainer
import ad.core.AdSessionListener
import ad.core.AdSessionOwner
import ad.core.ComponentType
import ad.core.FriendlyObstruction
import ad.core.TrackingEvent
import android.content.Context
import android.transition.TransitionManager
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.viewbinding.ViewBindings
import app.ad.model.VideoCreative
import app.ad.model.VideoEvent
import app.binding.VideoAdViews
import app.deeplink.BrowserAction
import app.deeplink.DeepLinkAction
import app.deeplink.DeepLinkPlusAction
import app.dispatch.RedirectFetcher
import app.player.CompleteEvent
import app.player.CreativeViewEvent
import app.player.FirstQuartileEvent
import app.player.LoadError
import app.player.MidpointEvent
import app.player.PauseEvent
import app.player.PlayerEvent
import app.player.ProgressTimer
import app.player.ResumeEvent
import app.player.StartEvent
import app.player.ThirdQuartileEvent
import app.player.TrackingState
import app.player.VideoPlayerView
import app.player.VolumeChangeEvent
import app.redirect.RedirectResolver
import app.visibility.ImpressionObserver
import app.visibility.ImpressionTracker
import app.visibility.VisibilityTrackerResult
import com.evvirex.sdk.R
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import activity.ActivityHost

abstract class AbstractVideoAdView(
    context: Context,
    redirectFetcher: RedirectFetcher,
    activityHost: ActivityHost,
    val creative: VideoCreative,
    parentScope: CoroutineScope,
    val dispatcher: CoroutineDispatcher,
) : ConstraintLayout(context),
    AdContainer {

    override var listener: AdSessionListener? = null

    override var adSessionOwner: AdSessionOwner? = null

    /**
     * A child SupervisorJob of the parent's Job, so cancelling the parent cancels this scope,
     * while a failing child coroutine does not cancel its siblings; it runs on the main
     * dispatcher.
     */
    protected val scope = CoroutineScope(Dispatchers.Main + SupervisorJob(parentScope.coroutineContext[Job]))
    /**
     * Nulled in destroy, so every later binding?. access becomes a no-op.
     */
    var binding: VideoAdViews? = null

    /**
     * Initializers and init blocks run in declaration order, so binding already exists when the
     * second init block adds the player to playerContainer.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.view_video_ad, this)

        // Fails with the resource name of the first view missing from the layout
        fun <T : View> requireChild(id: Int): T =
            ViewBindings.findChildViewById<T>(this, id)
                ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(id))

        binding = VideoAdViews(
            video = this,
            adChip = requireChild(R.id.adChipView),
            gradient = requireChild(R.id.adTopGradient),
            ctaButton = requireChild(R.id.ctaButton),
            playerContainer = requireChild(R.id.playerContainer),
            skipButton = requireChild(R.id.skipButton),
            progressBar = requireChild(R.id.videoProgressBar),
            volumeControl = requireChild(R.id.volumeControlView),
            closeButton = requireChild(R.id.closeButton),
            clickArea = requireChild(R.id.clickArea),
        )
    }

    /**
     * The player receives a reference back to this view, through which its events reach
     * onPlayerEvent.
     */
    val player = VideoPlayerView(context, PlayerEventReference(owner = this))

    private val skippable = creative.isSkippable

    var state = PlaybackState.IDLE

    /**
     * Built on first access, capturing the constructor's redirectFetcher and activityHost.
     */
    internal val urlHandler by lazy { createUrlHandler(redirectFetcher, activityHost) }

    val quartileTracker = TrackingState(PlayerEventForwarder(this))
    /**
     * A non-skippable creative passes -1 as the threshold; a skippable one with a skip offset of 0
     * is treated as reached as soon as playback starts or resets.
     */
    val poller =
        ProgressTimer(
            scope,
            if (skippable) creative.skipOffsetMs else -1L,
            PositionProvider(videoPlayer = player),
            SkipReadyForwarder(renderer = this),
            PositionUpdateHandler(renderer = this),
        )
    /**
     * Visibility changes drive auto-pause, auto-resume and the impression event through
     * onViewabilityChanged.
     */
    protected val impressionTracker =
        ImpressionTracker(this, setOf(ImpressionObserver()), true).also { tracker ->
            tracker.onVisibilityChanged = { onViewabilityChanged(it) }
        }

    /**
     * Overrides of initViews and onLayoutReady run here, before the subclass's own property
     * initializers, so they must not rely on subclass fields.
     */
    init {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        binding?.playerContainer?.addView(player, createLayoutParams(context))

        setBackgroundColor(android.graphics.Color.BLACK)

        setupVolumeToggle()
        initViews()
        onLayoutReady()
        setupSkipButton()
    }

    abstract fun createLayoutParams(context: Context): FrameLayout.LayoutParams

    abstract fun initViews()

    open fun onLayoutReady() {
        // Optional implementations
    }

    abstract fun onCompleted()

    /**
     * Animates the skip button in.
     */
    open fun onSkipReady() {
        TransitionManager.beginDelayedTransition(this)
        binding?.skipButton?.isVisible = true
    }

    /**
     * Replays from the start: clears the quartile flags so those events fire again, re-prepares
     * the player and restarts the timer with its threshold logic as in startPlayback.
     */
    fun reset() {
        state = PlaybackState.PLAYING
        binding?.apply {
            progressBar.progress = 0
            volumeControl.isVisible = true
            playerContainer.isVisible = true
        }
        player.apply {
            started = true
            this.player?.stop()
            this.player?.clearMediaItems()
            preparePlayer()
        }
        quartileTracker.apply {
            firstQuartileSent = false
            midpointSent = false
            thirdQuartileSent = false
        }
        poller.apply {
            paused = false
            thresholdReached = false
            job?.cancel()
            if (!paused) {
                if (thresholdMs == 0L) {
                    thresholdReached = true
                    onThresholdReached()
                }
                restart()
            }
        }
    }

    fun setupVolumeToggle() {
        binding?.volumeControl?.setOnVolumeToggleListener { onMuteToggled(it) }
    }

    private fun onMuteToggled(muted: Boolean) {
        if (muted) player.mute()
        else player.unmute()
    }

    /**
     * The click listener is attached only for skippable creatives. A skip does not call
     * onCompleted, but the COMPLETE state makes pause and visibility changes ignore the view
     * afterwards.
     */
    fun setupSkipButton() {
        binding
            ?.run {
                skipButton
            }?.takeIf {
                skippable
            }?.setOnClickListener {
                // Stop tracking and playback
                poller.paused = true
                poller.job?.cancel()
                player.player?.stop()
                player.player?.clearMediaItems()

                // Mark complete to avoid further tracking
                state = PlaybackState.COMPLETE

                listener?.onEvent(TrackingEvent(VideoEvent.SKIP))
            }
    }

    /**
     * Stops the timer, fills the progress bar and hides the skip button before the subclass's
     * completion handling runs.
     */
    private fun onAdCompleted() {
        poller.paused = true
        poller.job?.cancel()
        TransitionManager.beginDelayedTransition(this)
        binding?.apply {
            progressBar.progress = 1000
            skipButton.isVisible = false
        }
        onCompleted()
    }

    /**
     * Updates the volume icon for every volume change, then maps the event to a tracking event; a
     * LoadError produces none. For example, volume 0f shows the mute icon and sends MUTE, while
     * 0.5f sends UNMUTE.
     */
    internal fun onPlayerEvent(event: PlayerEvent) {
        binding?.run {
            if (event is VolumeChangeEvent) {
                volumeControl.apply {
                    muted = event.volume == 0f
                    setImageResource(if (muted) R.drawable.ic_mute else R.drawable.ic_unmute)
                }
            }
        }

        // Pause and resume caused by visibility auto-pause are not reported, and nothing else
        // happens for them.
        if (state == PlaybackState.PAUSED_AUTO && (event == PauseEvent || event == ResumeEvent)) {
            return
        }
        // Completion handling runs before the COMPLETE tracking event is sent.
        if (event == CompleteEvent) {
            state = PlaybackState.COMPLETE
            onAdCompleted()
        }

        val trackingEvent = when (event) {
            StartEvent -> VideoEvent.START
            FirstQuartileEvent -> VideoEvent.FIRST_QUARTILE
            MidpointEvent -> VideoEvent.MIDPOINT
            ThirdQuartileEvent -> VideoEvent.THIRD_QUARTILE
            CompleteEvent -> VideoEvent.COMPLETE
            PauseEvent -> VideoEvent.PAUSE
            ResumeEvent -> VideoEvent.RESUME
            is VolumeChangeEvent -> {
                if (event.volume == 0f) VideoEvent.MUTE
                else VideoEvent.UNMUTE
            }

            CreativeViewEvent -> VideoEvent.CREATIVE_VIEW
            is LoadError -> null
        } ?: return
        listener?.onEvent(TrackingEvent(trackingEvent))
    }

    override fun start() {
        startPlayback()
    }

    override fun pause() {
        // Only a playing video can be user-paused; poller.paused is left false so resume can
        // restart the timer.
        if (state != PlaybackState.PLAYING) return
        state = PlaybackState.PAUSED_BY_USER
        poller.job?.cancel()
        player.pause()
    }

    override fun resume() {
        // Undoes only a user pause; an auto-pause is undone only by visibility. The timer is not
        // restarted once skip, completion or destroy has set poller.paused.
        if (state == PlaybackState.PAUSED_BY_USER) {
            state = PlaybackState.PLAYING
            player.resume()
            if (!poller.paused) poller.restart()
        }
    }

    override val container: View
        get() = this

    override val adView: View
        get() = player

    override fun destroy() {
        // The tracker is stopped first so no visibility callback can resume playback during
        // teardown.
        impressionTracker.stop()
        poller.paused = true
        poller.job?.cancel()
        scope.cancel()
        // run keeps the old player instance as receiver, so release still applies to it after the
        // field is cleared.
        player.player?.run {
            stop()
            removeListener(player.listener)
            player.player = null
            release()
        }
        player.player = null
        binding = null
    }

    /**
     * Loads the creative, starts the player and timer, starts visibility tracking, then registers
     * the overlay controls.
     */
    fun startPlayback() {
        state = PlaybackState.PLAYING
        player.apply {
            setVideoData(creative.data)
            start()
            if (!poller.paused) {
                if (poller.thresholdMs == 0L) {
                    poller.thresholdReached = true
                    poller.onThresholdReached()
                }
                poller.restart()
            }
        }
        impressionTracker.start()

        // Register the overlay controls as friendly obstructions and keep them out of visibility checks
        binding?.run {
            val accessibility = ComponentType.CONTROLS
            // Volume control and progress bar are always registered; the others only when
            // skippable or visible.
            listOfNotNull(
                FriendlyObstruction(volumeControl, accessibility, "Volume control"),
                FriendlyObstruction(progressBar, accessibility, "Video progress bar"),
                if (skippable) FriendlyObstruction(skipButton, accessibility, "Skip button") else null,
                if (adChip.isVisible) FriendlyObstruction(adChip, ComponentType.OTHER, "Ad chip") else null,
                if (gradient.isVisible) FriendlyObstruction(gradient, ComponentType.OTHER, "Gradient background") else null,
                if (ctaButton.isVisible) FriendlyObstruction(ctaButton, accessibility, "CTA button") else null,
            ).forEach { item ->
                adSessionOwner?.let { owner ->
                    (owner as AbstractAdSession).omidSession?.addObstruction(item.view, item.purpose, item.description)
                }
                // The session owner must be an AbstractAdSession or the cast above throws.
                impressionTracker.visibilityTracker.keepVisibleViews.add(item.view)
            }
        }
    }

    companion object {
        /** For the player's Java classes: passes [event] to [owner]'s onPlayerEvent. */
        @JvmStatic
        fun onPlayerEvent(owner: AbstractVideoAdView, event: PlayerEvent) = owner.onPlayerEvent(event)

        /**
         * The handlers are passed to RedirectResolver in the order DeepLinkPlusAction,
         * DeepLinkAction, BrowserAction.
         */
        private fun createUrlHandler(
            redirectFetcher: RedirectFetcher,
            activityHost: ActivityHost,
        ): RedirectResolver =
            RedirectResolver(
                handlers = buildList {
                    add(DeepLinkPlusAction(activityHost))
                    add(DeepLinkAction(activityHost))
                    add(BrowserAction(activityHost))
                },
                dispatcher = redirectFetcher,
            )

        /**
         * Auto-pause applies only while PLAYING and auto-resume only from PAUSED_AUTO, so a user
         * pause or completion is never overridden. Impressions fire whenever the result asks,
         * independent of playback state.
         */
        private fun AbstractVideoAdView.onViewabilityChanged(result: VisibilityTrackerResult) {
            val isInView = result.isVisible
            if (!isInView && state == PlaybackState.PLAYING) {
                // The state changes before pausing, so any PauseEvent delivered afterwards is
                // suppressed in onPlayerEvent.
                state = PlaybackState.PAUSED_AUTO
                poller.job?.cancel()
                player.pause()
            } else if (isInView && state == PlaybackState.PAUSED_AUTO) {
                // The state is still PAUSED_AUTO here, so any ResumeEvent delivered at this point
                // is suppressed as well.
                player.resume()
                state = PlaybackState.PLAYING
                if (!poller.paused) poller.restart()
            }
            if (result.shouldFireImpression) {
                listener?.onEvent(TrackingEvent(VideoEvent.IMPRESSION))
            }
        }
    }
}
