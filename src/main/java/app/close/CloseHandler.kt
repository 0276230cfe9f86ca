/*
 * Keeps the ad view through a weak reference, so closing never keeps it alive, and reports each
 * resulting state through onStateChange.
 */
package app.close

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.mraid.ViewState
import webview.AdWebView
import java.lang.ref.WeakReference

/** Closes an ad view: hides it from DEFAULT, or puts a resized ad back in its original parent. */
class CloseHandler(
    private val viewRef: WeakReference<AdWebView>,
    private val onStateChange: (ViewState) -> Unit,
) {
    fun close() {
        // The hidden state is reported even when the view has already been collected.
        viewRef.get()?.visibility = View.GONE
        onStateChange(ViewState.HIDDEN)
    }

    fun close(container: FrameLayout, parent: ViewGroup) {
        restoreAdView(container, parent)
    }

    fun restoreAdView(container: FrameLayout, parent: ViewGroup) {
        // Unlike close(), restoring reports nothing once the view has been collected.
        val ad = viewRef.get() ?: return
        container.removeAllViews()
        (container.parent as? ViewGroup)?.removeView(container)
        parent.addView(ad, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        parent.visibility = View.VISIBLE
        onStateChange(ViewState.DEFAULT)
    }
}
