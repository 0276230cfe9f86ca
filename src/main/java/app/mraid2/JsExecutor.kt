/*
 * Builds MRAID JavaScript calls from Kotlin values and posts them to the main looper, where they
 * run in the weakly held WebView through loadUrl or evaluateJavascript. Position and size setters
 * wrap their call in a guard that skips it while mraid is absent or its state is loading or
 * hidden, while event methods only require window.mraid to exist. State, exposure and viewable
 * changes are compared against the shared MraidState and dropped when unchanged; that state is
 * updated on the caller's thread before the script is posted. All work goes through one handler,
 * so scripts reach the WebView in the order they were posted.
 */
package app.mraid2

import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import app.log.Logger
import app.mraid.MraidState
import app.mraid.ViewState
import app.visibility.ViewExposure
import org.json.JSONArray
import org.json.JSONObject
import java.lang.ref.WeakReference

/**
 * Sends MRAID-side updates by posting scripts to the main thread. The WebView is held weakly, so
 * once it is collected every script and callback is silently dropped.
 */
class JsExecutor(
    private val webViewRef: WeakReference<WebView>,
    val properties: MraidState
) {

    /**
     * WebView methods must run on the UI thread, so posting here lets callers on any thread use
     * this class.
     */
    private val handler = Handler(Looper.getMainLooper())

    fun setScreenSize(width: Int, height: Int) {
        executeWhenLoaded("mraid.setScreenSize($width, $height);")
    }

    fun setMaxSize(width: Int, height: Int) {
        executeWhenLoaded("mraid.setMaxSize($width, $height);")
    }

    fun setCurrentPosition(x: Int, y: Int, width: Int, height: Int) {
        executeWhenLoaded("mraid.setCurrentPosition($x, $y, $width, $height);")
    }

    fun setDefaultPosition(x: Int, y: Int, width: Int, height: Int) {
        executeWhenLoaded("mraid.setDefaultPosition($x, $y, $width, $height);")
    }

    fun fireSizeChange(width: Int, height: Int) {
        // Unlike the set* methods, this event is not gated on state, so it still reaches the page
        // while it is loading or hidden.
        execute("mraid.onSizeChange($width, $height);")
    }

    fun setState(newState: ViewState) {
        // A repeated state is ignored, so listeners see each transition once.
        if (newState == properties.state) return
        properties.state = newState
        execute("mraid.onStateChange('${newState.value}');")
    }

    fun fireError(message: String) {
        // JSONObject.quote escapes and double-quotes the message, so quotes or newlines in it
        // cannot break the script; the action argument is always resize.
        execute("mraid.onError(${JSONObject.quote(message)}, ${JSONObject.quote("resize")});")
    }

    fun fireAudioVolumeChange(volume: Float?) {
        // A null volume is sent as JavaScript null; otherwise the float's text, such as 0.5, is
        // sent.
        execute("mraid.onAudioVolumeChange(${volume ?: "null"});")
    }

    fun fireExposureChange(exposure: ViewExposure) {
        if (exposure == properties.exposure) return
        properties.exposure = exposure
        val json = JSONObject().apply {
            // The value is multiplied by 100, so 0.42 is sent as 42.0.
            put("exposedPercentage", exposure.exposurePercentage * 100f)
            put("visibleRectangle", JSONObject().apply {
                put("x", exposure.visibleRect.left)
                put("y", exposure.visibleRect.top)
                put("width", exposure.visibleRect.width())
                put("height", exposure.visibleRect.height())
            })
            // The occlusionRectangles key is left out entirely when there are no occluding rects.
            if (exposure.occlusionRects.isNotEmpty()) {
                put("occlusionRectangles", JSONArray().apply {
                    exposure.occlusionRects.forEach { r ->
                        put(JSONObject().apply {
                            put("x", r.left)
                            put("y", r.top)
                            put("width", r.width())
                            put("height", r.height())
                        })
                    }
                })
            }
        }
        // The JSON is embedded in single quotes, so the page receives a string rather than an
        // object.
        execute("mraid.onExposureChange('$json');")
    }

    fun fireViewableChange(isViewable: Boolean) {
        // An unchanged viewable flag sends nothing.
        if (isViewable == properties.viewable) return
        properties.viewable = isViewable
        execute("mraid.onViewableChange($isViewable);")
    }

    private fun executeWhenLoaded(jsCode: String) {
        // Updates that fail the guard are dropped, not queued, so they must be sent again once the
        // ad leaves the loading or hidden state.
        runScript(
            "javascript: if (window.mraid && " +
                    "window.mraid.getState() != '${ViewState.LOADING.value}' " +
                    "&& window.mraid.getState() != '${ViewState.HIDDEN.value}') " +
                    "{ $jsCode }"
        )
    }

    fun execute(jsCode: String) {
        // The javascript: URL scheme makes loadUrl run the code in the current page.
        runScript("javascript: if (window.mraid) { $jsCode }")
    }

    // Evaluates the expression and returns the result to callback (on main thread).
    // If window.mraid is not ready, returns null.
    fun evaluateForResult(callback: (String?) -> Unit, expression: String) {
        // Objects are stringified before returning, and evaluateJavascript hands the callback a
        // JSON-encoded result, so an object arrives as a quoted JSON string and a missing mraid
        // arrives as the text null.
        val wrapped = "(function(){ if(!window.mraid) return null; var r=$expression; " +
                "return typeof r==='object'?JSON.stringify(r):r; })()"
        handler.post { evaluateJs(this, wrapped, callback) }
    }

    private fun runScript(script: String) {
        Logger.debug { "JsExecutor: $script" }
        handler.post { loadUrl(this, script) }
    }

    companion object {
        private fun evaluateJs(exec: JsExecutor, script: String, callback: (String?) -> Unit) {
            // The WebView is looked up when the posted block runs, not when it was queued.
            exec.webViewRef.get()?.evaluateJavascript(script, callback)
        }

        private fun loadUrl(exec: JsExecutor, script: String) {
            exec.webViewRef.get()?.loadUrl(script)
        }
    }
}
