package app.visibility

import android.graphics.Rect

/**
 * Creates a new ViewExposure instance.
 *
 * @param exposurePercentage The view's visible area / original view area ratio.
 * @param visibleRect Rectangle of the view, offset to coordinates relative to the containing
 * screen.
 * @param occlusionRects List of view rectangles offset to coordinates relative to the containing
 * screen.
 */
data class ViewExposure(
        val exposurePercentage: Float,
        val visibleRect: Rect,
        val occlusionRects: List<Rect>
)
