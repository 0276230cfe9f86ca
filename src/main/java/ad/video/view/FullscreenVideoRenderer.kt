/*
 * Shows a video creative that fills its parent and sends taps to the creative's click URL. The URL
 * is resolved on the base dispatcher (Dispatchers.IO), and then a CLICK TrackingEvent goes to the
 * listener on the main thread. showsCloseButton picks whether the click area or the call-to-action
 * area takes taps, and isStatic picks how skip and completion are handled.
 */
package ad.video.view

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.ad.model.TrackingEvent.CLICK
import app.ad.model.VideoCreative
import app.dispatch.RedirectFetcher
import activity.ActivityHost
import ad.core.CompleteEvent
import ad.core.TrackingEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FullscreenVideoRenderer(
    context: Context,
    redirectFetcher: RedirectFetcher,
    activityHost: ActivityHost,
    creative: VideoCreative,
    scope: CoroutineScope,
    private val showsCloseButton: Boolean,
    private val isStatic: Boolean,
) : AbstractVideoAdView(
    context, redirectFetcher, activityHost, creative, scope, Dispatchers.IO
) {
    override fun createLayoutParams(context: Context): FrameLayout.LayoutParams {
        return FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
            Gravity.CENTER
        )
    }

    override fun initViews() {
        // Without a click URL, no tap handler is installed at all.
        val url = creative.clickUrl ?: return

        binding?.run {
            clickArea.setOnClickListener {
                scope.launch(dispatcher) {
                    urlHandler.resolve(url)
                    withContext(Dispatchers.Main) {
                        listener?.onEvent(TrackingEvent(CLICK))
                    }
                }
            }

            // The click area always gets its handler, but it is made visible only when the close
            // button is shown.
            if (showsCloseButton) {
                clickArea.visibility = View.VISIBLE
            }
        }
    }

    override fun onLayoutReady() {
        val url = creative.clickUrl ?: return

        binding?.run {
            // Because run is inline, this return leaves onLayoutReady, so when a close button is
            // shown the call-to-action area gets no handler.
            if (showsCloseButton) return run {}

            ctaArea.setOnClickListener {
                scope.launch(dispatcher) {
                    urlHandler.resolve(url)
                    withContext(Dispatchers.Main) {
                        listener?.onEvent(TrackingEvent(CLICK))
                    }
                }
            }
        }
    }

    override fun onSkipReady() {
        if (isStatic) {
            super.onSkipReady()
        } else {
            // A non-static ad treats skip becoming available as completion and skips the base
            // handler.
            listener?.onEvent(CompleteEvent)
        }
    }

    override fun onCompleted() {
        // Static ads keep their state on completion, and all others reset.
        if (!isStatic) {
            reset()
        }
    }
}
