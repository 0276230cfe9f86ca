/*
 * Adapts a no-argument callback to View.OnLayoutChangeListener by dropping the view and its old
 * and new bounds, so the callback cannot tell what changed.
 */
package ui.fullscreen

import android.view.View

/** Calls [onLayoutChange] on every layout pass of the view it is added to. */
class LayoutChangeListener(private val onLayoutChange: () -> Unit) : View.OnLayoutChangeListener {
    override fun onLayoutChange(
        v: View?, left: Int, top: Int, right: Int, bottom: Int,
        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int,
    ) {
        onLayoutChange()
    }
}
