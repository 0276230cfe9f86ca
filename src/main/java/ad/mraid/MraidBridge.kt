/*
 * Implements the native side of an MRAID bridge. Page JavaScript calls the @JavascriptInterface
 * methods, which either return JSON built from the ViewportTracker and device info or pass actions
 * to the optional AdController listener. Most action methods end by running
 * mraid.nativeCallComplete(), either at once or after asynchronous work, so the page learns the
 * call has finished. Expand and resize first read their properties back from the page through
 * evaluateForResult, then update bounds and state and fire a size change. The AdWebView is held
 * weakly and read on each use, so view-dependent work is skipped once the view is gone.
 */
package ad.mraid

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.webkit.JavascriptInterface
import app.device.DeviceCapabilities
import app.dispatch.RedirectFetcher
import app.dispatch.ResolveRedirectsTask
import app.device.ConfigSource
import app.device.DeviceInfo
import app.expand.ResizePropertiesParser
import app.log.Logger
import app.mraid.OrientationParser
import app.mraid.PlacementType
import app.mraid.ViewState
import app.mraid2.JsExecutor
import app.mraid2.ViewJson
import app.mraid2.ViewSizes
import app.resize.ResizeParser
import app.viewport.ViewportTracker
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import location.LastLocationFinder
import webview.AdWebView

class MraidBridge internal constructor(
    context: Context,
    private val displayConfig: ConfigSource,
    private val featureChecker: DeviceCapabilities,
    private val location: LastLocationFinder,
    private val placement: PlacementType,
    private val viewRef: WeakReference<AdWebView>,
    internal val webView: JsExecutor,
    private val redirectFetcher: RedirectFetcher,
    internal val scope: CoroutineScope
) : MraidBridgeApi, AdHost {

    /**
     * While this is null, forwarded actions are dropped, but the page still gets its
     * nativeCallComplete acknowledgement.
     */
    var listener: AdController? = null

    internal val positionCalculator = ViewportTracker(viewRef, displayConfig)

    /**
     * Built on the application context rather than the passed context, and pushes each volume
     * value to the page through fireAudioVolumeChange.
     */
    internal val volumeMonitor =
        VolumeObserver(context.applicationContext) { volume ->
            webView.fireAudioVolumeChange(volume)
        }

    /**
     * Invoked by ConfigChangeReceiver only on a real orientation change, so the listener can
     * recompute its resize bounds.
     */
    internal val orientationMonitor =
        OrientationMonitor(context) {
            listener?.updateResizeBounds()
        }

    @JavascriptInterface
    override fun getMaxSize(): String {
        return positionCalculator.getRootSize()
    }

    @JavascriptInterface
    override fun getScreenSize(): String {
        // Requires displayConfig to be a DeviceInfo, since any other ConfigSource makes this cast
        // throw.
        val (w, h) = (displayConfig as DeviceInfo).screenSize()
        return ViewJson.sizeJson(w, h)
    }

    @JavascriptInterface
    override fun getDefaultPosition(): String {
        // Uses the stored default rect, scaled by screen density, once one has been captured;
        // before that it falls back to the currently visible size.
        return webView
            .properties
            .defaultRect
            ?.let { rect ->
                ViewJson.rectToJson(rect, (displayConfig as DeviceInfo).density)
            }
            ?: positionCalculator.getVisibleSize()
    }

    @JavascriptInterface
    override fun getCurrentPosition(): String {
        return positionCalculator.getVisibleSize()
    }

    @JavascriptInterface
    override fun getPlacementType(): String {
        return placement.value
    }

    @JavascriptInterface
    override fun getCurrentAppOrientation(): String {
        // This is null when the view has been collected or its context is not an Activity, and the
        // null is passed on as is.
        val currentActivity = viewRef.get()?.context as? Activity
        return ViewJson.orientationJson(displayConfig as DeviceInfo, currentActivity)
    }

    @JavascriptInterface
    override fun onOrientationPropertiesChanged(properties: String?) {
        Logger.log { "onOrientationPropertiesChanged: $properties" }
        // A missing properties string is parsed as the empty object "{}".
        val orientationProperties = OrientationParser.parseOrientation(properties ?: "{}")
        listener?.setOrientationProperties(orientationProperties)
        webView.execute("mraid.nativeCallComplete();")
    }

    @JavascriptInterface
    override fun close() {
        Logger.log { "MRAID close()" }
        listener?.handleClose()
        webView.execute("mraid.nativeCallComplete();")
    }

    @JavascriptInterface
    override fun expand() {
        expand(null)
    }

    @JavascriptInterface
    override fun expand(url: String?) {
        Logger.log { "MRAID expand(url=$url)" }

        // Expand is honoured only from DEFAULT. Any other state is acknowledged and ignored
        // without firing an error, unlike resize.
        val isValidState = webView.properties.state == ViewState.DEFAULT
        if (!isValidState) {
            webView.execute("mraid.nativeCallComplete();")
        }

        if (!isValidState) {
            return
        }

        // With no URL the current content is expanded. A URL is first resolved in a coroutine,
        // because following redirects needs the network.
        if (url.isNullOrEmpty()) {
            requestExpandProperties(null)
        } else {
            scope.launch {
                handleMimeType(url)
            }
        }
    }

    @JavascriptInterface
    override fun resize() {
        Logger.log { "MRAID resize()" }

        // LOADING and HIDDEN are ignored silently and EXPANDED reports an error. DEFAULT and
        // RESIZED go on to read the page's resize properties.
        when (webView.properties.state) {
            ViewState.LOADING, ViewState.HIDDEN -> {
                webView.execute("mraid.nativeCallComplete();")
                return
            }

            ViewState.EXPANDED -> {
                webView.fireError("Cannot resize when in expanded state")
                webView.execute("mraid.nativeCallComplete();")
                return
            }

            else -> webView.evaluateForResult(::handleResizeProperties, "mraid.getResizeProperties()")
        }
    }

    @JavascriptInterface
    override fun unload() {
        Logger.log { "MRAID unload()" }
        // Unload asks the listener to close, which is a different call from handleClose used by
        // close().
        listener?.close()
        webView.execute("mraid.nativeCallComplete();")
    }

    @JavascriptInterface
    override fun open(url: String?) {
        if (url != null) {
            Logger.log { "MRAID open(url=$url)" }
            listener?.open(url)
        }
        webView.execute("mraid.nativeCallComplete();")
    }

    @JavascriptInterface
    override fun playVideo(url: String?) {
        if (url != null) {
            Logger.log { "MRAID playVideo(url=$url)" }
            listener?.playVideo(url)
        }
        webView.execute("mraid.nativeCallComplete();")
    }

    @JavascriptInterface
    override fun storePicture(url: String?) {
        if (url != null) {
            Logger.log { "MRAID storePicture(url=$url)" }
            listener?.storePicture(url)
        }
        webView.execute("mraid.nativeCallComplete();")
    }

    @JavascriptInterface
    override fun createCalendarEvent(eventJSON: String?) {
        if (eventJSON != null) {
            Logger.log { "MRAID createCalendarEvent: $eventJSON" }
            listener?.createCalendarEvent(eventJSON)
        }
        webView.execute("mraid.nativeCallComplete();")
    }

    @JavascriptInterface
    override fun supports(feature: String?): Boolean {
        // Both "sms" and "tel" depend on telephony hardware, and "location" depends on GPS
        // hardware. Unknown names, including "vpaid", report false.
        if (feature == null) return false

        return when (feature) {
            "sms", "tel" -> featureChecker.featureSource.hasFeature("android.hardware.telephony")
            "calendar" -> true
            "storePicture" -> true
            "inlineVideo" -> true
            "location" -> featureChecker.featureSource.hasFeature("android.hardware.location.gps")
            else -> false
        }
    }

    @JavascriptInterface
    override fun getLocation(): String {
        return ViewJson.locationJson(location)
    }

    @JavascriptInterface
    override fun javaScriptCallback(hash: String?, method: String?, value: String?) {
        // Only logs the call and sends no acknowledgement back to the page.
        Logger.log { "javaScriptCallback: hash=$hash method=$method value=$value" }
    }

    @JavascriptInterface
    @Deprecated("MRAID 1.x only, has no effect in MRAID 2+")
    override fun shouldUseCustomClose(value: String?) {
        // The value is ignored and the call is only acknowledged.
        webView.execute("mraid.nativeCallComplete();")
    }

    fun setState(newState: ViewState) {
        webView.setState(newState)
        postSizeUpdate()
        webView.execute("mraid.nativeCallComplete();")

        val view = viewRef.get()
        // On returning to DEFAULT, bounds are recomputed from the stored default rect once the
        // view has been measured.
        if (newState == ViewState.DEFAULT && view != null) {
            ViewSizes.whenSized(view, viewSizes@{ _, _ ->
                positionCalculator.updateBounds(this@MraidBridge.webView, this@MraidBridge.webView.properties.defaultRect)
            })
        }
    }

    private fun requestExpandProperties(url: String?) {
        // The page returns its expand properties asynchronously, and the URL is captured so the
        // handler can pass it to the listener.
        webView.evaluateForResult(
            { propertiesJson -> handleExpandProperties(url, propertiesJson) },
            "mraid.getExpandProperties()"
        )
    }

    private fun handleExpandProperties(url: String?, properties: String?) {
        Logger.log { "MRAID Expand props: $properties" }

        // A null result becomes an empty string before parsing.
        val props = ResizePropertiesParser.parseResizeProperties(properties ?: "")

        listener?.expandWithUrl(url, props)
        // The steps run in this order so the page sees the EXPANDED state before its size change
        // and acknowledgement.
        scope.launch {
            positionCalculator.updateBounds(webView, webView.properties.defaultRect)
            webView.setState(ViewState.EXPANDED)
            postSizeUpdate()
            webView.execute("mraid.nativeCallComplete();")
        }
    }

    // Video content is played directly; anything else expands with the resolved URL.
    internal suspend fun handleMimeType(url: String) {
        // Redirects are resolved on the fetcher's dispatcher, and execution then resumes in the
        // calling coroutine's context.
        val mediaUrl = withContext(redirectFetcher.dispatcher) {
            ResolveRedirectsTask(url, redirectFetcher).resolve()
        }

        // The prefix check ignores case, so "Video/MP4" plays directly. A null content type falls
        // through to expand.
        if (mediaUrl.contentType?.startsWith("video/", true) == true) {
            listener?.playVideo(mediaUrl.url)
            webView.execute("mraid.nativeCallComplete();")
        } else {
            requestExpandProperties(mediaUrl.url)
        }
    }

    private fun handleResizeProperties(properties: String?) {
        Logger.log { "Resize properties: $properties" }

        val resizeProps = ResizeParser.parseResize(properties ?: "")

        // A null parse result is reported to the page as an error.
        if (resizeProps == null) {
            webView.fireError("Invalid or missing resize properties")
            webView.execute("mraid.nativeCallComplete();")
            return
        }

        // A resize the controller rejects has already reached the page as an error.
        if (listener?.resize(resizeProps) == false) {
            webView.execute("mraid.nativeCallComplete();")
            return
        }
        // setState sends the acknowledgement, so this path does not send one itself.
        setState(ViewState.RESIZED)
    }

    internal fun postSizeUpdate() {
        // Work waits until the view has a size. The visible rect is captured as the default only
        // while none is stored, so the first successful capture stays fixed.
        viewRef.get()?.let { webView ->
            ViewSizes.whenSized(webView, viewSizes@{ width, height ->
                if (this@MraidBridge.webView.properties.defaultRect == null) {
                    updateVisibleRect()
                }
                positionCalculator.updateBounds(this@MraidBridge.webView, this@MraidBridge.webView.properties.defaultRect)
                // The size change reports the measured width and height passed in by whenSized.
                this@MraidBridge.webView.fireSizeChange(width, height)
            })
        }
    }

    internal fun updateVisibleRect() {
        val view = viewRef.get() ?: return
        val globalVisibleRect = Rect()
        view.getGlobalVisibleRect(globalVisibleRect)

        // An empty rect, for example from an off-screen view, leaves defaultRect null, so a later
        // size update tries again.
        if (!globalVisibleRect.isEmpty) {
            webView.properties.defaultRect = globalVisibleRect
        }
    }

    /**
     * Builds a script such as mraid.allSupports =
     * {"sms":true,"tel":true,"calendar":true,"storePicture":true,"location":false,"inlineVideo":true,"vpaid":false};
     * on a device with telephony but no GPS. "vpaid" is always false because supports has no case
     * for it.
     */
    val allSupportsScript: String
        get() {
            val features =
                listOf(
                    "sms",
                    "tel",
                    "calendar",
                    "storePicture",
                    "location",
                    "inlineVideo",
                    "vpaid"
                )

            val supports =
                features.joinToString(",") {
                    "\"$it\":${supports(it)}"
                }

            return "mraid.allSupports = {$supports};"
        }
}
