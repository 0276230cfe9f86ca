/*
 * WebViewClient for AdWebView that serves the MRAID environment script, intercepts navigations and
 * runs the MRAID ready sequence once a page finishes. Any request whose path ends in mraid.js is
 * answered with the env script plus markup and marks the host as MRAID-injected. onPageFinished
 * reads that flag to choose between the two-part expand flow and the default ready flow, then
 * signals the load and starts impression tracking. In an AdWebView every navigation is cancelled
 * and either dumps the page for a tapped iframe link or goes to the intercept callback. For iframe
 * ads, onLoadResource follows link loads and remembers URLs already seen.
 */
package webview

import android.content.IntentFilter
import android.graphics.Bitmap
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import ad.mraid.MraidBridge
import ad.mraid.ReadyExpandLambda
import app.log.Logger
import app.mraid.MraidEnvScript
import app.mraid.ViewState
import kotlinx.coroutines.launch
import java.io.ByteArrayInputStream

class AdWebViewClient(
    host: AdWebView,
    private val envScript: MraidEnvScript,
    private val markup: String,
    private val onUrlIntercepted: (String?) -> Unit
) : WebViewClient() {

    /**
     * Stored typed as WebViewHost; the members used here are reached by casting back to AdWebView.
     */
    private val host: WebViewHost = host
    /**
     * URL of the page being loaded, set in onPageStarted so onLoadResource skips the page's own
     * load.
     */
    private var currentUrl: String? = null
    /**
     * URLs already seen by onLoadResource; an iframe link load is followed only the first time its
     * URL appears, and the set is cleared whenever a navigation goes to onUrlIntercepted.
     */
    private val loadedResources = mutableSetOf<String>()

    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest): WebResourceResponse? {
        val path = request.url.path
        // Matches on the path suffix, so mraid.js from any host or with any query gets the local
        // script; the body is the env script, a newline, then markup.
        return if (view != null && path != null && path.endsWith("mraid.js")) {
            runCatching {
                ByteArrayInputStream(
                    "${envScript.buildScript()}\n$markup".toByteArray()
                ).also {
                    (host as AdWebView).mraidInjected = true
                }.let {
                    WebResourceResponse("text/javascript", "UTF-8", it)
                }
            }.onFailure {
                // On failure null is returned, which lets the WebView fetch the resource itself.
                Logger.error(it) { "Failed to build MRAID response" }
            }.getOrNull()
        } else super.shouldInterceptRequest(view, request)
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        // Sends the request form to the string overload so both API variants share one path.
        return shouldOverrideUrlLoading(view, request?.url?.toString())
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        Logger.verbose { "shouldOverrideUrlLoading: $url" }
        // Without a view the navigation is cancelled.
        if (view == null) return true
        return if (view is AdWebView) {
            // A touch on iframe markup turns the next navigation into a page dump: the click flag
            // is reset, loading stops, and the full HTML is passed to the page's HtmlViewer
            // object.
            if (view.clicked && view.containsIFrame) {
                view.clicked = false
                view.stopLoading()
                // Dump the page's HTML so that the iframed link can be followed
                view.loadUrl("javascript:window.HtmlViewer.showHTML(" +
                        "'<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');")
                true
            } else {
                // Other navigations reset resource tracking and go to the callback; returning true
                // stops the WebView from navigating itself.
                loadedResources.clear()
                onUrlIntercepted(url)
                true
            }
        } else {
            // Views other than AdWebView load the URL normally.
            false
        }
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        Logger.verbose { "WebView started loading: $url" }
        currentUrl = url
        (host as AdWebView).jsInterface?.let {
            // Marks the MRAID view state as loading while the page loads.
            it.webView.properties.state = ViewState.LOADING
        }
    }

    /** Calls startImpressionTracking(), which in turn starts the impression tracker. */
    override fun onPageFinished(view: WebView?, url: String?) {
        // The load listener and impression tracking run after every finished page, whether or not
        // MRAID was injected.
        super.onPageFinished(view, url)
        // Transparent background so only the ad content is drawn.
        view?.setBackgroundColor(0x00000000)
        (host as AdWebView).let {
            if (it.mraidInjected) {
                // Two-part ads skip bounds, DEFAULT state and onReady here, and run
                // ReadyExpandLambda in the bridge's scope instead.
                if (it.twoPart)
                    it.jsInterface?.let { bridge ->
                        bridge.updateVisibleRect()
                        // Tell the ad which MRAID features are supported
                        bridge.webView.execute(bridge.allSupportsScript)
                        bridge.startOrientationMonitor()
                        bridge.scope.launch {
                            ReadyExpandLambda(bridge).run(this)
                        }
                    }
                else {
                    it.jsInterface?.let { bridge ->
                        bridge.updateVisibleRect()
                        // Default flow order: bounds from the default rect, supported features,
                        // orientation monitor, DEFAULT state both in the page and in the bridge's
                        // properties, size, then mraid.onReady last, so the ad already sees its
                        // full state when notified.
                        bridge.positionCalculator.updateBounds(bridge.webView,
                            bridge.webView.properties.defaultRect)
                        // Tell the ad which MRAID features are supported
                        bridge.webView.execute(bridge.allSupportsScript)
                        bridge.startOrientationMonitor()
                        bridge.webView.setState(ViewState.DEFAULT)
                        bridge.postSizeUpdate()
                        bridge.webView.properties.state = ViewState.DEFAULT
                        bridge.webView.execute("mraid.onReady();")
                    }
                }
            }
        }
        (host as AdWebView).adLoadedListener?.invoke()
        (host as AdWebView).startImpressionTracking()
    }

    override fun onLoadResource(view: WebView?, url: String?) {
        // Skips null input and the page's own URL.
        if (view == null || url == null || url == currentUrl) return
        if (view is AdWebView) {
            if (view.containsIFrame) {
                // For iframe ads, a first-time resource load while the last hit test is on a link
                // or image link is treated as a tapped link: loading stops and the URL is opened
                // in this view.
                if (!loadedResources.contains(url)) {
                    view.hitTestResult?.run {
                        if (type == WebView.HitTestResult.SRC_ANCHOR_TYPE ||
                            type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                            view.stopLoading()
                            view.loadUrl(url)
                        }
                    }
                }
            }
        }
        // Every URL that gets past the first check is recorded, so a repeated load is not followed
        // again until the next intercepted navigation clears the set.
        loadedResources.add(url)
        super.onLoadResource(view, url)
    }
}

/** Records the current orientation and listens for configuration changes. */
private fun MraidBridge.startOrientationMonitor() {
    // Stores the current orientation before registering the receiver; AdWebView.destroy
    // unregisters it.
    val monitor = orientationMonitor
    monitor.lastOrientation = monitor.context.resources.configuration.orientation
    monitor.context.registerReceiver(monitor.receiver, IntentFilter("android.intent.action.CONFIGURATION_CHANGED"))
}
