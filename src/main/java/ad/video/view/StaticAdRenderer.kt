/*
 * Shows a video creative at its own size, centered, with close and skip buttons and a tappable
 * click area. A tap resolves the click URL on Dispatchers.IO through the base class, and then a
 * CLICK TrackingEvent goes to the listener on the main thread. Completion always resets the view.
 */
package ad.video.view

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import app.ad.model.TrackingEvent.CLICK
import app.ad.model.VideoCreative
import app.dispatch.RedirectFetcher
import activity.ActivityHost
import ad.core.TrackingEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class StaticAdRenderer(
    context: Context,
    redirectFetcher: RedirectFetcher,
    activityHost: ActivityHost,
    creative: VideoCreative,
    scope: CoroutineScope,
) : AbstractVideoAdView(
    context, redirectFetcher, activityHost, creative, scope, Dispatchers.IO
) {
    override fun createLayoutParams(context: Context): FrameLayout.LayoutParams {
        // The creative size is treated as dp, so a width of 300 at density 2.0 gives 600 pixels.
        // Both sizes must be non-null, or the !! throws.
        val density: Float = context.resources.displayMetrics.density
        return FrameLayout.LayoutParams(
            (creative.width!! * density).toInt(),
            (creative.height!! * density).toInt(),
            Gravity.CENTER
        )
    }

    override fun onCompleted() {
        reset()
    }

    /**
     * Shows both buttons only when binding is non-null at construction.
     */
    init {
        binding?.run {
            closeButton.visibility = View.VISIBLE
            skipButton.visibility = View.VISIBLE
        }
    }

    override fun initViews() {
        // With no click URL, no handler is set and the click area's visibility is left unchanged.
        val url = creative.clickUrl ?: return

        this.binding?.run {
            clickArea.let {
                it.setOnClickListener {
                    scope.launch(dispatcher) {
                        urlHandler.resolve(url)
                        withContext(Dispatchers.Main) {
                            // Qualified so that it reaches the renderer's listener from inside the
                            // binding receiver.
                            this@StaticAdRenderer.listener?.onEvent(TrackingEvent(CLICK))
                        }
                    }
                }

                it.visibility = View.VISIBLE
            }
        }
    }
}
