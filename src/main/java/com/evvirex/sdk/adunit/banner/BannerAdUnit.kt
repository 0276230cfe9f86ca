package com.evvirex.sdk.adunit.banner

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.annotation.VisibleForTesting
import ads.AdEventListener
import com.evvirex.sdk.MVSDK
import com.evvirex.sdk.error.AdError
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.log.ExceptionHandler
import app.log.Logger
import app.ads.session.ContainerRewardHost

/**
 * A view that displays a banner ad.
 *
 * ## Lifecycle
 *
 * The BannerAdUnit should be wired into your [Activity]/[Fragment] lifecycle by calling
 * [onPause] and [onResume] in their respective callbacks, so that auto-refresh is paused
 * while the host is not in the foreground.
 *
 * ## Ad Refreshing
 *
 * Unless [autoRefreshInterval] is changed, this view refreshes with an interval of 30.
 * Ads that are not visible in the viewport will not be refreshed.
 *
 * ## Memory Leaks
 *
 * BannerAdUnit does not observe any lifecycle on its own. Call [destroy] when
 * you are done with the view.
 *
 * ## Requirements
 *
 *  - [MVSDK] must be initialized _before_ loading an ad
 *  - Requires an [Activity] context, not an [Application] context.
 */
class BannerAdUnit @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * The view holds only a weak reference, so it does not keep the Activity alive. A non-Activity
     * context yields null, which startLoad rejects.
     */
    private val activityRef = WeakReference(context as? Activity)

    var listener: BannerAdUnitListener? = null

    /**
     * Defines the interval at which a banner ad is refreshed for the user if it is visible.
     *
     * A value of 0 disables auto-refresh; negative values are coerced to 0.
     */
    var autoRefreshInterval = 30
        set(interval) {
            if (interval < 0) {
                Logger.warn { "autoRefreshInterval set to negative value ($interval), coercing to 0" }
            }
            // For example, -5 becomes 0, which disables auto-refresh.
            field = interval.coerceAtLeast(0)
        }

    /**
     * This is passed to loadSession. loadAd resets it to 0, and each refresh-triggered load adds
     * one.
     */
    private var refreshCount = 0

    private val sessionListener = object : AdEventListener {
        override fun onImpression() {
            listener?.onImpressionRecorded()
        }

        override fun onAdClicked() {
            listener?.onAdClicked()
        }

        override fun onAdClosed() {
            listener?.onAdClosed()
        }

        override fun onReward() {
            // Banners don't produce rewards
        }

    }

    @VisibleForTesting
    internal var ioDispatcher: CoroutineDispatcher = Dispatchers.IO

    @VisibleForTesting
    internal var mainDispatcher: CoroutineDispatcher = Dispatchers.Main

    @VisibleForTesting
    internal var visibilityChecker: () -> Boolean = { isVisibleForRefresh() }

    /**
     * Because of SupervisorJob, a failed load does not cancel the scope, so later loads can still
     * launch. Only destroy cancels it.
     */
    private val scope = CoroutineScope(SupervisorJob())
    private var session: ContainerRewardHost? = null
    private var params: BannerAdUnitParams? = null
    private var loadJob: Job? = null
    private var refreshJob: Job? = null

    /**
     * Tracks whether refreshing has been paused by the shim ([onPause])
     * so that attaching to a window while paused doesn't inadvertently
     * resume the refresh loop.
     */
    private var refreshPaused = false

    /**
     * Starts loading an ad for [params] unless a load is already in progress.
     */
    private fun startLoad(params: BannerAdUnitParams) {
        if (!MVSDK.isInitialized) {
            Logger.warn { "Tried to load banner ad when MVSDK is not initialized" }
            listener?.onAdFailed(AdError("SDK is not initialized"))
            return
        }

        // This keeps a refresh timer that fires during a manual load from starting a second,
        // overlapping load.
        if (loadJob?.isActive == true) {
            Logger.warn { "loadAd called while a load is already in progress \u2014 ignoring" }
            return
        }

        val activity = activityRef.get()

        if (activity == null) {
            Logger.error(null) { "BannerAdUnit requires an Activity context, not Application" }
            listener?.onAdFailed(AdError("BannerAdUnit requires an Activity context"))
            return
        }

        // The pending refresh timer is cancelled so it cannot fire mid-load. executeLoad schedules
        // a fresh one after success.
        refreshJob?.cancel()

        // Load failures are reported on the main thread, as the listener contract requires. A
        // failed load schedules no refresh; only a successful load or a reattach or resume with a
        // session restarts the timer.
        loadJob = scope.launch (ioDispatcher + ExceptionHandler { error ->
            scope.launch(mainDispatcher) { listener?.onAdFailed(error) }
        }) {
            executeLoad(params, activity)
        }
    }

    private suspend fun executeLoad(params: BannerAdUnitParams, activity: Activity) {
        val newSession = MVSDK.sdkComponent.adUnitLoaderLazy.value.loadBanner(params, activity, refreshCount)
        newSession.bindListener(sessionListener)
        // View changes and callbacks must run on main. The session is added to the hierarchy
        // before onAdLoaded fires.
        withContext(mainDispatcher) {
            replaceSession(newSession)
            listener?.onAdLoaded()
            scheduleRefresh()
        }
    }

    /**
     * Removes and destroys the current session, if any, and shows [newSession] instead.
     */
    private fun replaceSession(newSession: ContainerRewardHost) {
        // The old container is removed before the new one is added, so only one session container
        // is ever a child.
        session?.let {
            removeView(it.container)
            it.destroy()
        }
        session = newSession
        addView(newSession.container)
    }

    @VisibleForTesting
    internal fun scheduleRefresh() {
        // It returns before cancelling, so an interval of 0 or a paused state starts no timer.
        if (autoRefreshInterval == 0 || refreshPaused) return
        // At most one pending refresh timer exists at a time.
        refreshJob?.cancel()
        refreshJob = scope.launch(mainDispatcher) {
            // The interval is in seconds, so 30 becomes 30_000 ms.
            delay(autoRefreshInterval * 1000L)
            performRefresh()
        }
    }

    /**
     * Reloads the last requested ad if the view is visible; otherwise waits another interval.
     */
    private fun performRefresh() {
        // The pause flag is rechecked because this runs only after the delay.
        if (refreshPaused) return
        // When the view is not visible, it waits another full interval without loading and without
        // incrementing refreshCount.
        if (!visibilityChecker()) {
            scheduleRefresh()
            return
        }
        // params is null before loadAd and after destroy, and in that case the refresh loop simply
        // stops.
        params?.let {
            refreshCount++
            startLoad(it)
        }
    }

    /**
     * All three conditions are required: the view and its ancestors are visible, the window has
     * focus, and some part of the view is on screen.
     */
    private fun isVisibleForRefresh(): Boolean =
        isShown && hasWindowFocus() && getGlobalVisibleRect(Rect())

    fun loadAd(params: BannerAdUnitParams) {
        // Reset the refresh counter
        refreshCount = 0

        // Keep track of last BannerAdUnitParams to empower refreshLoop
        this.params = params
        startLoad(params)
    }

    /**
     * Lifecycle shim. Call this from your Activity's [Activity.onPause]
     * or Fragment's [Fragment.onPause].
     *
     * Pauses the session and stops auto-refreshing until
     * [onResume] is called.
     */
    fun onPause() {
        pauseAutoRefresh()
        session?.onPause()
    }

    /**
     * Lifecycle shim. Call this from your Activity's [Activity.onResume]
     * or Fragment's [Fragment.onResume].
     *
     * Resumes the session and restarts the auto-refresh
     * loop if it was previously paused.
     */
    fun onResume() {
        session?.onResume()
        resumeAutoRefresh()
    }

    /**
     * Pauses auto-refresh. The session remains alive.
     *
     * You can use this alongside the lifecycle shim to gain some
     * additional control over when to enable or disable auto-refresh.
     */
    fun pauseAutoRefresh() {
        refreshPaused = true
        refreshJob?.cancel()
    }

    /**
     * Resumes auto-refresh, restarting the refresh loop.
     *
     * Can be used in conjunction with [pauseAutoRefresh] to gain
     * additional control over when the ad unit is allowed to refresh.
     */
    fun resumeAutoRefresh() {
        refreshPaused = false
        scheduleRefresh()
    }

    /**
     * Destroys the session and frees any resources.
     * The BannerAdUnit should not be used after calling this.
     */
    fun destroy() {
        // A cancelled scope cannot launch again, so loads and refreshes never run after this.
        scope.cancel()

        params = null

        loadJob = null
        refreshJob = null

        session?.destroy()
        session = null
    }

    /**
     * Cancels the refresh loop when [BannerAdUnit] is removed from
     * the view hierarchy.
     *
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Only the timer is cancelled. An in-flight load still completes and schedules a new
        // refresh.
        refreshJob?.cancel()
    }

    /**
     * Restarts the refresh loop when [BannerAdUnit] is reattached
     * after an ad has been loaded.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // A non-null session signals that an ad has been loaded
        // and that we can start the auto-refresh loop
        if (session != null) {
            // scheduleRefresh checks refreshPaused itself, so attaching while paused starts
            // nothing.
            scheduleRefresh()
        }
    }

    @VisibleForTesting
    internal fun simulateDetach() = this.onDetachedFromWindow()

    @VisibleForTesting
    internal fun simulateAttach() = this.onAttachedToWindow()

    companion object
}
