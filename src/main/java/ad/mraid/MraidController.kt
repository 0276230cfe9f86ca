/*
 * Carries out the MRAID host commands for one ad web view: close, expand, resize and orientation,
 * plus opening URLs, calendar events, video playback and picture saving. It holds weak references
 * to the ad view and its host, and casts the host to MraidBridge to read and set the view state.
 * Its helpers are built lazily, each on first use. The current ViewState decides how handleClose
 * undoes a resize or expand, and the orientation properties stored by setOrientationProperties
 * feed later expands. URL loads and video launches run on a child scope that destroy() cancels
 * before it tears down the expand dialog and the resize container.
 */
package ad.mraid

import activity.ActivityHost
import android.app.Activity
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Rect
import android.view.ViewGroup

import app.device.ConfigSource
import app.log.Logger
import app.device.FeatureProvider
import app.device.DeviceInfo
import ad.core.SessionEvent

import java.lang.ref.WeakReference

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import webview.AdWebView
import app.close.CloseHandler
import t0.CalendarEventSender
import t0.PictureSaver
import t0.UrlLoader
import t0.VideoPlayerLauncher
import app.expand.ExpandDialogController
import app.expand.ExpandProperties
import app.dispatch.RedirectFetcher
import app.resize.ResizeController
import app.resize.ResizeProperties
import app.mraid.ForceOrientation
import app.mraid.OrientationProperties
import app.mraid.ViewState
import app.redirect.RedirectResolver
import app.deeplink.DeepLinkAction
import app.deeplink.DeepLinkPlusAction
import app.deeplink.BrowserAction

/**
 * When twoPartEnabled is true, expandWithUrl does nothing at all and the close paths also call the
 * view's closeListener; webViewFactory supplies the second web view for an expand that has a URL.
 */
class MraidController(
    private val viewRef: WeakReference<AdWebView>,
    private val hostRef: WeakReference<AdHost>,
    private val activityHost: ActivityHost,
    private val twoPartEnabled: Boolean,
    densityProvider: FeatureProvider,
    displayConfig: ConfigSource,
    redirectFetcher: RedirectFetcher,
    private val webViewFactory: ((CoroutineScope) -> AdWebView?)?,
    scope: CoroutineScope,
) : AdController {
    // Own child job, so destroy() cancels only this controller's work.
    private val scope: CoroutineScope =
        CoroutineScope(scope.coroutineContext + Job(scope.coroutineContext[Job]))

    /**
     * The latest properties sent by the ad, stored even outside EXPANDED so that the next expand
     * uses them.
     */
    private var orientationProperties = OrientationProperties()

    /**
     * The lambdas passed to the expand and resize controllers read this field each time they are
     * called, so replacing the listener later still takes effect.
     */
    var eventListener: (SessionEvent) -> Unit = { }

    /**
     * Its callback pushes new view states to the bridge, and drops them when the host has already
     * been collected.
     */
    private val closeDelegate by lazy {
        CloseHandler(viewRef) { state -> hostRef.get()?.let { (it as MraidBridge).setState(state) } }
    }

    private val expandController by lazy {
        ExpandDialogController(
            viewRef,
            { event -> eventListener(event) },
            { state -> hostRef.get()?.let { (it as MraidBridge).setState(state) } },
        )
    }
    /**
     * Density comes from displayConfig cast to DeviceInfo, so the first access throws
     * ClassCastException if displayConfig is any other ConfigSource.
     */
    private val resizeController by lazy {
        ResizeController(
            viewRef,
            (displayConfig as DeviceInfo).density,
            closeDelegate,
        ) { event -> eventListener(event) }
    }

    /**
     * Does nothing when the ad view is gone or has no clickListener.
     */
    private val clickCallback: ((String) -> Unit) = { url -> viewRef.get()?.clickListener?.invoke(url) }

    /**
     * The actions are handed to RedirectResolver in this order: deep link plus, then deep link,
     * then browser.
     */
    private val redirectResolver by lazy {
        RedirectResolver(
            listOf(
                DeepLinkPlusAction(activityHost),
                DeepLinkAction(activityHost),
                BrowserAction(activityHost),
            ),
            redirectFetcher,
        )
    }

    private val urlLoader by lazy { UrlLoader(redirectResolver, clickCallback) }

    private val calendarEventSender by lazy { CalendarEventSender(activityHost) }

    /**
     * Through findActivity the player gets the ad view's context only when that context is itself
     * an Activity.
     */
    private val videoPlayerLauncher by lazy { VideoPlayerLauncher(activityHost, densityProvider, ::findActivity, clickCallback) }

    private val pictureSaver by lazy { PictureSaver(activityHost) }

    /**
     * The safe cast yields null for any context that is not an Activity, including a
     * ContextWrapper around one.
     */
    private fun findActivity(): Activity? {
        val context = viewRef.get()?.context
        return context as? Activity
    }

    override fun handleClose() {
        // A missing host gives a null subject, which falls to else: setState is skipped there, but
        // the closeListener can still fire.
        when (hostRef.get()?.let { (it as MraidBridge).webView.properties.state }) {
            ViewState.RESIZED -> {
                val adView = resizeController.resizeContainer
                val container = resizeController.parentGroup
                // Restores only when both the container and the original parent were recorded;
                // clearing them afterwards makes a second close skip the restore.
                if (adView != null && container != null) {
                    resizeController.closeHandler.restoreAdView(adView, container)
                    resizeController.resizeContainer = null
                    resizeController.parentGroup = null
                }
            }
            ViewState.EXPANDED -> {
                // Only dismisses the dialog; this branch sets no view state itself.
                expandController.dialog?.dismiss()
            }
            ViewState.DEFAULT -> {
                closeDelegate.close()
                if (twoPartEnabled) {
                    viewRef.get()?.closeListener?.invoke()
                }
            }
            else -> {
                // Any other state is forced to HIDDEN.
                hostRef.get()?.let { (it as MraidBridge).setState(ViewState.HIDDEN) }
                if (twoPartEnabled) {
                    viewRef.get()?.closeListener?.invoke()
                }
            }
        }
    }

    override fun expandWithUrl(url: String?, props: ExpandProperties) {
        if (twoPartEnabled) return
        // A null url reaches the click listener as an empty string.
        viewRef.get()?.clickListener?.invoke(url ?: "")
        if (url.isNullOrEmpty()) {
            // One-part expand: move the current ad view into the expand dialog.
            val controller = expandController
            val orientation = orientationProperties
            // Saving the original parent and layout params lets the view be put back later, and
            // the view must be detached first because an Android view can have only one parent.
            val adView = controller.adRef.get() ?: return
            val activity = ExpandDialogController.getActivity(adView.context) ?: return
            controller.container = adView.parent as? ViewGroup
            controller.containerParams = adView.layoutParams
            (adView.parent as? ViewGroup)?.removeView(adView)
            controller.show(activity, props, orientation, adView)
            return
        }
        // Two-part path: a new web view from the factory shares the session owner, reports back
        // through TwoPartExpandListener and starts loading before the dialog opens.
        val adWebView = webViewFactory?.invoke(scope)
        if (adWebView == null) {
            Logger.error(null) { "Two-part expand requested but no factory provided (url=$url)" }
            return
        }
        adWebView.adSessionOwner = viewRef.get()?.adSessionOwner
        adWebView.jsInterface?.listener = TwoPartExpandListener(this)
        adWebView.loadUrl(url)
        val controller = expandController
        val orientation = orientationProperties
        // If the original view or its Activity is gone, the new web view is destroyed before
        // returning.
        val view = controller.adRef.get() ?: return adWebView.destroy()
        val activity = ExpandDialogController.getActivity(view.context) ?: return adWebView.destroy()
        // Stored so that destroy() can destroy this web view later.
        controller.adView = adWebView
        controller.show(activity, props, orientation, adWebView)
    }

    override fun setOrientationProperties(orientationProperties: OrientationProperties) {
        this.orientationProperties = orientationProperties
        val host = (hostRef.get() ?: return) as MraidBridge
        // Outside EXPANDED, only the stored properties change and no size update is posted.
        if (host.webView.properties.state != ViewState.EXPANDED) {
            return
        }
        val controller = expandController
        val context = controller.adRef.get()?.context
        val activity = if (context != null) ExpandDialogController.getActivity(context) else null
        if (activity != null) {
            val forceOrientation = orientationProperties.forceOrientation
            if (forceOrientation == ForceOrientation.NONE) {
                if (orientationProperties.allowOrientationChange) {
                    // With no forced orientation and changes allowed, any lock taken earlier is
                    // undone.
                    controller.restoreOrientation()
                } else {
                    // Lock to the sensor variant of the current orientation.
                    val requestedOrientation = if (activity.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                        ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                    } else {
                        ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                    }
                    // The orientation is saved only once, so repeated locks keep the one from
                    // before the first lock instead of a locked value.
                    if (controller.savedOrientation == null) {
                        controller.savedOrientation = activity.requestedOrientation
                    }
                    activity.requestedOrientation = requestedOrientation
                }
            } else {
                // A forced orientation maps directly to its ActivityInfo constant.
                val requestedOrientation = forceOrientation.activityInfoOrientation
                if (controller.savedOrientation == null) {
                    controller.savedOrientation = activity.requestedOrientation
                }
                activity.requestedOrientation = requestedOrientation
            }
        }
        // Runs even when no Activity was found, in which case the orientation is left unchanged.
        host.postSizeUpdate()
    }

    /**
     * Returns false when the view, the host or the default rect is missing, or when the resize
     * reports an error.
     */
    override fun resize(props: ResizeProperties): Boolean {
        val view = viewRef.get() ?: return false
        val host = hostRef.get() ?: return false
        val defaultRect = (host as MraidBridge).webView.properties.defaultRect ?: return false
        val rootRect = Rect()
        // Visible bounds of the root view in screen coordinates, used as the limit the resize must
        // fit within.
        view.rootView.getGlobalVisibleRect(rootRect)
        Logger.debug { "Root rect: $rootRect. Default ad rect: $defaultRect" }
        // The result is correct only if the error callback runs before resizeController.resize
        // returns; a later callback cannot change the value already returned.
        var failed = false
        resizeController.resize(props, defaultRect, rootRect) { err ->
            Logger.error(null) { "MRAID resize error: $err" }
            host.webView.fireError(err)
            failed = true
        }
        return !failed
    }

    /**
     * Unlike handleClose, this ignores the view state and always goes through the close delegate.
     */
    override fun close() {
        closeDelegate.close()
        if (twoPartEnabled) {
            viewRef.get()?.closeListener?.invoke()
        }
    }

    /**
     * Reapplies the last resize properties. The reference rect is the recorded parent's current
     * on-screen bounds, not the default rect.
     */
    override fun updateResizeBounds() {
        val state = hostRef.get()?.let { (it as MraidBridge).webView.properties.state }
        if (state != ViewState.RESIZED) return
        val view = viewRef.get() ?: return
        val root = Rect()
        view.rootView.getGlobalVisibleRect(root)
        val resizeProps = resizeController.resizeProps ?: return
        val parent = resizeController.parentGroup ?: return
        // For example, a 300x250 parent at (10, 200) gives Rect(10, 200, 310, 450).
        val location = IntArray(2).also(parent::getLocationOnScreen)
        val parentRect = Rect(
            location[0],
            location[1],
            location[0] + parent.width,
            location[1] + parent.height,
        )
        // Errors during reapplication are only logged, not fired to the ad.
        resizeController.resize(resizeProps, parentRect, root) { error ->
            Logger.error(null) { "MRAID resize re-apply error: $error" }
        }
    }

    override fun open(url: String) {
        // Launched in the child scope, so destroy() cancels a load that is still in progress.
        scope.launch { urlLoader.load(url) }
    }

    override fun createCalendarEvent(eventData: String) {
        // Runs directly on the caller's thread, not in the scope.
        calendarEventSender.send(eventData)
    }

    override fun playVideo(url: String) {
        scope.launch {
            videoPlayerLauncher.play(url)
        }
    }

    override fun storePicture(url: String) {
        pictureSaver.save(url)
    }

    override fun destroy() {
        // Cancelled first, so launched loads and video starts stop before the views are torn down.
        scope.cancel()

        // Reading the lazy controllers here creates them if they were never used.
        val twoPartExpandDialog = expandController
        twoPartExpandDialog.adView?.destroy()
        twoPartExpandDialog.adView = null
        twoPartExpandDialog.dialog?.dismiss()
        twoPartExpandDialog.dialog = null
        // Returns the Activity to the orientation saved before any lock.
        twoPartExpandDialog.restoreOrientation()

        val resizer = resizeController
        // Detaches whatever the resize container still holds.
        resizer.resizeContainer?.removeAllViews()
        resizer.resizeContainer = null
        resizer.parentGroup = null
        resizer.resizeProps = null
    }
}
