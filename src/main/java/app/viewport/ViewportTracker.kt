package app.viewport

import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.view.View
import app.device.ConfigSource
import app.device.DeviceInfo
import app.mraid2.JsExecutor
import app.mraid2.ViewJson
import java.lang.ref.WeakReference
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import webview.AdWebView

/**
 * Bridges native viewport / device dimensions to the JS bridge.
 *
 * All public methods are safe to call from any thread: they either
 * execute on the main thread or hand their work to it.
 */
internal class ViewportTracker(
    private val viewRef: WeakReference<AdWebView>,
    private val config: ConfigSource
) {

    private val handler = Handler(Looper.getMainLooper())
    /**
     * Throws ClassCastException if config is not a DeviceInfo. Density turns pixels into dp for
     * every value sent to JS.
     */
    private val density = (config as DeviceInfo).density

    // Cached on every layout pass so callers off the main thread can read them
    @Volatile
    private var visibleRect = Rect()

    @Volatile
    private var rootWidth = 0

    @Volatile
    private var rootHeight = 0

    /**
     * The listener is only registered if the view still exists at construction; otherwise the
     * cached fields stay at their empty or zero defaults.
     */
    init {
        viewRef.get()
            ?.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
                val view = viewRef.get() ?: return@addOnLayoutChangeListener
                // A new Rect each pass means the volatile field is replaced, not mutated, so
                // readers off the main thread never see a half-updated rect.
                val rect = Rect()
                view.getGlobalVisibleRect(rect)
                visibleRect = rect
                rootWidth = view.rootView.width
                rootHeight = view.rootView.height
                view.rootView.getGlobalVisibleRect(Rect())
            }
    }

    /** Returns the JSON for the current visible viewport size. */
    fun getVisibleSize(): String {
        // Once the view is collected, the screen size stands in for the viewport.
        val view = viewRef.get() ?: return (config as DeviceInfo).screenSize().let {
            ViewJson.sizeJson(it.first, it.second)
        }
        val rect = visibleRect
        var json: String
        // An empty rect means no layout pass has been cached yet, or the view is not visible, so
        // it is measured now on the main thread.
        if (rect.isEmpty) {
            // On timeout this yields an empty string, not JSON.
            json = callOnMainThread {
                visibleRectJson(view, density)
            } as String
        } else {
            json = ViewJson.rectToJson(rect, density)
        }
        return json
    }

    /** Returns the JSON for the root view size. */
    fun getRootSize(): String {
        val view = viewRef.get() ?: return (config as DeviceInfo).screenSize().let {
            ViewJson.sizeJson(it.first, it.second)
        }
        val cachedWidth = rootWidth
        val cachedHeight = rootHeight
        // The live measurement is used only when both cached sides are unset; one positive side is
        // enough to use the cache.
        if (cachedWidth <= 0 && cachedHeight <= 0) {
            return callOnMainThread {
                formatRootSize(config, view, density)
            } as String
        }
        var (width, height) = (config as DeviceInfo).screenSize()
        // For example, 1080 px at density 2.75 gives 392 dp. A side that scales to 0 keeps the
        // screen value.
        val scaledWidth = (cachedWidth / density).toInt()
        if (scaledWidth > 0) width = scaledWidth
        val scaledHeight = (cachedHeight / density).toInt()
        if (scaledHeight > 0) height = scaledHeight
        return ViewJson.sizeJson(width, height)
    }

    /**
     * Pushes the screen size, the root view size and the ad view's position to the JS bridge.
     */
    fun updateBounds(jsExecutor: JsExecutor, currentAdRect: Rect?) {
        val (screenWidth, screenHeight) = (config as DeviceInfo).screenSize()
        var width = screenWidth
        var height = screenHeight
        // The screen size is always sent, even when the view is gone.
        jsExecutor.setScreenSize(
            width,
            height
        )

        // Without a view, the maximum size equals the screen size and no positions are sent.
        val view = viewRef.get() ?: run {
            jsExecutor.setMaxSize(width, height)
            return
        }

        // Off the main thread, this is posted and runs after updateBounds has returned.
        runOnMainThread {

        val rootView = view.rootView
        // This reads the live root view, not the cached field it shadows.
        val rootWidth = (rootView.width / density).toInt()
        if (rootWidth > 0) width = rootWidth
        val rootHeight = (rootView.height / density).toInt()
        if (rootHeight > 0) height = rootHeight

        jsExecutor.setMaxSize(
            width,
            height
        )
        val viewRect = Rect()
        view.getGlobalVisibleRect(viewRect)
        jsExecutor.setCurrentPosition(
            (viewRect.left / density).toInt(),
            (viewRect.top / density).toInt(),
            (viewRect.width() / density).toInt(),
            (viewRect.height() / density).toInt()
        )

        // The ad position is sent only when a rect is given.
        currentAdRect?.let {
            jsExecutor.setDefaultPosition(
                (it.left / density).toInt(),
                (it.top / density).toInt(),
                (it.width() / density).toInt(),
                (it.height() / density).toInt()
            )
        }}
    }

    private companion object {
        private fun visibleRectJson(view: android.view.View, density: Float): String {
            val rect = android.graphics.Rect()
            view.getGlobalVisibleRect(rect)
            return ViewJson.rectToJson(rect, density)
        }

        private fun formatRootSize(config: ConfigSource, view: android.view.View, density: Float): String {
            var (width, height) = (config as DeviceInfo).screenSize()
            val rootView = view.rootView
            val rootWidth = (rootView.width / density).toInt()
            if (rootWidth > 0) width = rootWidth
            val rootHeight = (rootView.height / density).toInt()
            if (rootHeight > 0) height = rootHeight
            return ViewJson.sizeJson(width, height)
        }
    }

    private fun runOnMainThread(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            block()
        } else {
            handler.post { block() }
        }
    }

    /**
     * Runs [block] on the main thread and returns its result; off the main thread
     * it waits at most 500 ms and returns an empty string if the block has not finished.
     */
    fun callOnMainThread(block: () -> Any?): Any? {
        // Runs inline on the main thread, because waiting on its own looper would always time out.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return block()
        }
        var result: Any? = ""
        val latch = CountDownLatch(1)
        handler.post {
            result = block()
            latch.countDown()
        }
        // The await result is ignored. On timeout the caller gets the empty string, while the
        // block may still run later.
        latch.await(500L, TimeUnit.MILLISECONDS)
        return result
    }

}
