/*
 * Hosts ad HTML in a WebView set up for JavaScript, optional interstitial down-scaling and an
 * MRAID bridge exposed to the page as jsBridge. Construction builds the bridge from its factory
 * and makes a controller the bridge's listener. It also installs an AdWebViewClient that serves
 * the MRAID script and sends intercepted URLs back through notifyMraid to the controller. Content
 * appears only after loadAdMarkup is called; the client's page events then start impression
 * tracking, whose results drive the impression callback, the bridge's volume monitor and MRAID
 * viewable and exposure changes. Window focus changes drive the same volume and viewable updates,
 * and destroy tears down the bridge's monitors, scope and listeners before the WebView is
 * released.
 */
package webview

import android.annotation.SuppressLint
import android.app.Activity
import android.media.AudioManager
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import com.iab.omid.library.mediavine.ScriptInjector
import com.evvirex.sdk.R
import ad.core.AbstractAdSession
import ad.core.AdSessionOwner
import ad.mraid.MraidBridge
import ad.mraid.MraidBridgeFactory
import ad.mraid.MraidController
import ad.mraid.MraidControllerFactory
import app.device.ConfigSource
import app.device.DeviceInfo
import app.log.Logger
import app.mraid.MraidEnvScript
import app.request.MediaFile
import app.visibility.ImpressionObserver
import app.visibility.ImpressionTracker
import app.visibility.TrackingEvent
import app.visibility.VisibilityTrackerResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import java.lang.ref.WeakReference

/**
 * WebView that displays an ad and communicates with its content over MRAID.
 */
class AdWebView(
    activity: Activity,
    configSource: ConfigSource,
    width: Int,
    height: Int,
    envScript: MraidEnvScript,
    markup: String,
    private val scriptContent: String,
    bridgeFactory: MraidBridgeFactory,
    controllerFactory: MraidControllerFactory,
    val interstitial: Boolean,

    /** Coroutine scope handed to the MRAID bridge and controller. */
    private val coroutineScope: CoroutineScope
) : WebView(activity), WebViewHost {

    var clickListener: ((String) -> Unit)? = null
    var closeListener: (() -> Unit)? = null
    /**
     * Invoked by onVisibilityChanged only when a tracker result has shouldFireImpression set.
     */
    var impressionListener: (() -> Unit)? = null

    /**
     * Built lazily on first access, which happens in init when it is assigned as webViewClient;
     * its onUrlIntercepted callback passes URLs to the MRAID controller via notifyMraid.
     */
    private val adWebViewClient: AdWebViewClient by lazy {
        AdWebViewClient(
            host = this,
            envScript = envScript,
            markup = markup,
            onUrlIntercepted = { notifyMraid(it) }
        )
    }

    /** Determines whether the ad is a two-part ad. */
    var twoPart = false
    /**
     * Read in the controller's obstruction callback, which registers each reported obstruction
     * with this owner's OMID session.
     */
    var adSessionOwner: AdSessionOwner? = null

    /**
     * Last visibility derived from window focus; starting at GONE means the first focus change
     * always counts as a change and notifies the bridge.
     */
    private var visibility = View.GONE
    /**
     * Set by the client when it serves the MRAID script; onPageFinished runs the MRAID ready
     * sequence only when this is true, and the tracker receives the value current at its creation.
     */
    var mraidInjected = false
    /**
     * Set by loadAdMarkup from an iframe regex match; it turns on the click and resource handling
     * in AdWebViewClient that reroutes iframe links.
     */
    var containsIFrame = false
        private set

    /**
     * Set on any touch, and reset by the client's next URL override when the markup contains an
     * iframe.
     */
    var clicked = false
    var adLoadedListener: (() -> Unit)? = null

    /**
     * Interstitial zoom in percent; 0 means no scale was computed, and viewportMeta then omits
     * initial-scale.
     */
    private var initialScale = 0

    var impressionTracker: ImpressionTracker? = null

    /**
     * Nullable because destroy clears it; every later use here goes through a null check, so calls
     * after destroy do nothing.
     */
    var jsInterface: MraidBridge? = bridgeFactory.create(this, interstitial, coroutineScope)
    var mraidController: MraidController? = null

    init {
        id = R.id.adWebView
        setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY)
        isFocusable = true
        isHorizontalScrollBarEnabled = false
        isVerticalScrollBarEnabled = false
        // As JS injection is necessary
        @SuppressLint("SetJavaScriptEnabled")
        settings.javaScriptEnabled = true
        settings.javaScriptCanOpenWindowsAutomatically = false
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        settings.useWideViewPort = true
        // Overview mode stays off for interstitials, whose zoom is set explicitly through
        // setInitialScale below.
        settings.loadWithOverviewMode = !interstitial
        settings.setSupportZoom(false)
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        if (interstitial) {
            // Interstitials need a DeviceInfo config source; the screen size in pixels is divided
            // by density so it can be compared with the ad's width and height.
            val (screenWidth, screenHeight) = (configSource as DeviceInfo).screenSize()
            val density = context.resources.displayMetrics.density.toDouble()
            val availWidth = screenWidth / density
            val availHeight = screenHeight / density
            // If the ad fits both dimensions it is shown at 100 percent; otherwise it is scaled
            // down to fit.
            initialScale = if (availWidth >= width && availHeight >= height) {
                100
            } else {
                // Scale the ad down so that it fits into the available screen area
                val portraitAspect = width.toDouble() / height
                val screenAspect = screenWidth.toDouble() / screenHeight
                val scaleFactor: Double
                val keepOpenScale: Double
                // Both branches reduce to the ratio of the limiting side: a 320x720 ad on a
                // 1080x1920 pixel screen at density 3 has 360x640 available, aspect 0.444 <=
                // 0.5625, scaleFactor 1.125, keepOpenScale 1.265625, and 1.125 / 1.265625 * 100
                // truncates to 88, which fits the height.
                if (portraitAspect <= screenAspect) {
                    scaleFactor = availWidth / width
                    keepOpenScale = scaleFactor * height / availHeight
                } else {
                    scaleFactor = availHeight / height
                    keepOpenScale = scaleFactor * width / availWidth
                }
                ((scaleFactor / keepOpenScale) * 100).toInt()
            }
            // Applied only to interstitials; other ads keep initialScale 0.
            setInitialScale(initialScale)
        }
        webViewClient = adWebViewClient
        setTouchListener()
        jsInterface?.let {
            // The bridge is exposed to page JavaScript as jsBridge. The controller gets weak
            // references to this view and the bridge, and becomes the bridge's listener, which is
            // how destroy reaches it.
            addJavascriptInterface(it, "jsBridge")
            mraidController = controllerFactory.create(WeakReference(this), WeakReference(it), interstitial, coroutineScope)
            it.listener = mraidController
            // Each reported obstruction is registered with the OMID session. It is also added to
            // the visibility tracker's keepVisibleViews, but only if impression tracking has
            // already started; obstructions reported earlier are not added to the tracker.
            mraidController?.eventListener = { obstruction ->
                (adSessionOwner as AbstractAdSession?)?.omidSession?.addObstruction(obstruction.view, obstruction.purpose,
                    obstruction.description)
                impressionTracker?.let { tracker ->
                    tracker.visibilityTracker.keepVisibleViews.add(obstruction.view)
                }
            }
        }
    }

    fun setTouchListener() {
        // Any touch action marks the view clicked, and only ACTION_UP also triggers performClick;
        // returning false lets the WebView still handle the touch.
        setOnTouchListener { v, event ->
            clicked = true
            // Forward a completed tap as a click
            if (event.action == MotionEvent.ACTION_UP) {
                v.performClick()
            }
            // Do not consume the event
            false
        }
    }

    /**
     * With initialScale 88 this yields initial-scale=0.88; with 0 only width=device-width is set.
     */
    fun viewportMeta(): String =
        initialScale.let {
            if (it == 0) "<meta name='viewport' content='width=device-width' />"
            else "<meta name='viewport' content='width=device-width, initial-scale=${it / 100.0f}, minimum-scale=0.01' />"
        }

    /**
     * Wraps markup in a full page whose table and table-cell layout centers the content vertically
     * and horizontally with no margins.
     */
    fun buildHtml(s: String): String =
        "<html><head>${viewportMeta()}</head><body>" +
            "<style type='text/css'>html,body {margin: 0;padding: 0;width: 100%;height: 100%;}" +
            "html {display: table;}body {display: table-cell;vertical-align: middle;text-align: center;}" +
            "</style>$s</body></html>"

    fun startImpressionTracking() {
        // Creates the tracker at most once per view, even though onPageFinished calls this after
        // every page load; the tracker's visibility results are routed to onVisibilityChanged.
        if (impressionTracker == null) {
            impressionTracker = ImpressionTracker(
                this, setOf(ImpressionObserver(TrackingEvent.IMPRESSION)), mraidInjected
            ).apply {
                onVisibilityChanged = { this@AdWebView.onVisibilityChanged(it) }
            }
            impressionTracker?.start()
        }
    }

    /**
     * Primary method for delivering actual markup to the AdWebView.
     */
    fun loadAdMarkup(s: String) {
        containsIFrame = s.contains(MediaFile.iframeRegex)
        Logger.debug { "AdWebView loading: $s" }
        // If script content was supplied, ScriptInjector inserts it into the markup before the
        // page wrapper is added.
        val html = if (scriptContent.isNotEmpty())
            ScriptInjector.injectScriptContentIntoHtml(scriptContent, s)
        else s
        // Loaded with a fixed HTTPS base URL so relative references, including a relative
        // mraid.js, resolve to URLs the client can match by path.
        loadDataWithBaseURL("https://ads.example/", buildHtml(html), "text/html", "UTF-8", null)
    }

    override fun destroy() {
        // Teardown order: cancel the bridge's coroutines, stop volume observation, and unregister
        // the orientation receiver. That step sits in runCatching because the receiver is only
        // registered after an MRAID page finishes, and unregistering an unknown receiver throws.
        // Finally the controller is destroyed through the bridge's listener.
        jsInterface?.let {
            it.scope.cancel()
            it.stopVolumeMonitor()
            val monitor = it.orientationMonitor
            runCatching { monitor.context.unregisterReceiver(monitor.receiver) }
            it.listener?.destroy()
        }
        jsInterface = null
        impressionTracker?.stop()
        stopLoading()
        // Blanking the page and clearing history and cache happen before super.destroy, which runs
        // last because the WebView cannot be used after it.
        loadUrl("about:blank")
        clearHistory()
        clearCache(false)
        clicked = false
        clickListener = null
        closeListener = null
        adLoadedListener = null
        super.destroy()
    }

    override fun onSizeChanged(w: Int, h: Int, ow: Int, oh: Int) {
        super.onSizeChanged(w, h, ow, oh)
        // Lets the bridge report the new size to the ad.
        jsInterface?.postSizeUpdate()
    }

    override fun onWindowFocusChanged(b: Boolean) {
        super.onWindowFocusChanged(b)
        Logger.debug { "AdWebView: onWindowFocusChanged $b" }
        // Gaining focus counts as visible and losing it as invisible; the bridge is notified only
        // on an actual change.
        val newVis = if (b) View.VISIBLE else View.INVISIBLE
        if (visibility != newVis) {
            visibility = newVis
            jsInterface?.let {
                if (newVis == View.VISIBLE) {
                    it.startVolumeMonitor()
                } else {
                    it.stopVolumeMonitor()
                }
                it.webView.fireViewableChange(newVis == View.VISIBLE)
            }
        }
    }
}

private fun AdWebView.notifyMraid(url: String?) {
    // Null URLs from the client are ignored; all others go to the controller's open.
    if (url != null) mraidController?.open(url)
}

/**
 * Tracker callback: fires the impression listener when flagged, starts or stops volume observation
 * to match visibility, and forwards viewable state and exposure to the ad.
 */
private fun AdWebView.onVisibilityChanged(result: VisibilityTrackerResult) {
    if (result.shouldFireImpression) {
        impressionListener?.invoke()
    }
    jsInterface?.let {
        val isVisible = result.isVisible
        if (isVisible) {
            it.startVolumeMonitor()
        } else {
            it.stopVolumeMonitor()
        }
        it.webView.fireViewableChange(isVisible)
    }
    jsInterface?.webView?.fireExposureChange(result.exposure)
}

/** Reports the current media volume in percent and starts observing system setting changes. */
private fun MraidBridge.startVolumeMonitor() {
    // Runs only when not already started, so repeated visibility callbacks do not register the
    // observer twice.
    val monitor = volumeMonitor
    if (!monitor.started) {
        val streamVolume = monitor.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
        val streamMaxVolume = monitor.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        // Volume is a percentage of the music stream's maximum: 7 of 15 gives about 46.7. A zero
        // maximum or negative volume reports null, and the result is capped at 100.
        val volume = if (streamVolume >= 0 && streamMaxVolume > 0) {
            (streamVolume.toFloat() / streamMaxVolume).coerceAtMost(1.0f) * 100.0f
        } else {
            null
        }
        monitor.lastVolume = volume
        monitor.volumeListener(volume)
        // Observes Settings.System and its descendants, with the monitor itself as the
        // ContentObserver; the started flag pairs this with the unregister in stopVolumeMonitor.
        monitor.context.contentResolver.registerContentObserver(Settings.System.CONTENT_URI, true, monitor)
        monitor.started = true
    }
}

/** Stops observing system setting changes. */
private fun MraidBridge.stopVolumeMonitor() {
    val monitor = volumeMonitor
    // Guarded by started, so an unregister only follows a matching register.
    if (monitor.started) {
        monitor.context.contentResolver.unregisterContentObserver(monitor)
        monitor.started = false
    }
}
