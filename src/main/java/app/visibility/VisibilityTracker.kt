package app.visibility

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import java.lang.ref.WeakReference

/**
 * A class that can be used to track when a view qualifies as visible and at which percentage.
 *
 * This class maintains state useful to computing up-to-date visibility information and is
 * intended only for single-threaded use. To compute/report thread safe visibility data for
 * multiple views, use separate tracker instances per view.
 */
internal class VisibilityTracker {
    // The current view's Rect offset relative to the current screen. Updated incrementally
    // as we traverse up-hierarchy if the parent size shrinks because of padding, offsets, etc.
    private var visibleRect: Rect = Rect()

    // Rects (offset for window-relative location) of non-occluding but overlapping siblings based
    // on view ordering. These are intersected with visibleRect incrementally to adjust for
    // scrolling and view size changes.
    private val occlusionRects = ArrayList<Rect>()

    // The client's view to track the visibility of.
    internal var viewRef: WeakReference<View> = WeakReference(null)

    /**
     * Removes the specified [View] from occlusion computation and kept it as visible.
     *
     * This can be used in order to ignore certain overlays that could be covering [View], which
     * can be useful when wanting to track the visibility of a certain view through an overlay.
     *
     * WARNING: only use this if you know what you're doing, as ignoring certain views can lead to
     * incorrect impression tracking and ads not being paid for if you're not careful with what
     * you are actually ignoring.
     */
    internal val keepVisibleViews: MutableSet<View> = mutableSetOf()

    /**
     * Check if the given view is or is in an ignored list
     */
    private fun isKeptVisible(view: View): Boolean {
        // A view matched here is skipped as an occluder along with its whole subtree.
        return keepVisibleViews.contains(view)
                || view.id == com.evvirex.sdk.R.id.controlsRow
                || view.id == com.evvirex.sdk.R.id.closeButton
                || view.id == com.evvirex.sdk.R.id.adChipView
                || view.id == com.evvirex.sdk.R.id.adTopGradient
                || view.id == android.R.id.navigationBarBackground
    }

    /**
     * In order to track visibility percentage for the view, we need to determine whether any views
     * are covering it either entirely or partially at each node in the view hierarchy. Once we have
     * the size of any view that is not occluding, we can determine what percentage of the tracked
     * view is exposed.
     *
     * Called when we may need to recompute the current exposure of a view.
     *
     * @return The percentage of the view's area exposed as a function of the original area.
     */
    internal fun computeExposure(view: View): ViewExposure {
        // The reference is weak, so the tracker does not keep the view alive. The helpers use it
        // to convert rects into this view's coordinates.
        viewRef = WeakReference(view)

        val emptyExposure = ViewExposure(0F, Rect(), listOf())

        // The visibleRect is responsible for calculating the visibleRect based on the view hierarchy
        // that it's being passed into
        view.getDrawingRect(visibleRect)
        // The drawing rect carries the view's own scroll; parent and sibling rects are scroll-free.
        visibleRect.offset(-view.scrollX, -view.scrollY)

        // This runs before any early return, so occlusions from a previous call never carry over.
        occlusionRects.clear() // Ensure we reset for every computation

        // Check basic properties of the view before doing expensive hierarchy traversal
        if (!view.isShown || !view.hasWindowFocus() || view.alpha == 0f) {
            return emptyExposure
        }

        val viewParent = view.parent
        // Without a ViewGroup parent there is no hierarchy to walk, so exposure is zero.
        val parent = if (viewParent is ViewGroup) viewParent else return emptyExposure
        if (!isVisibleWithinParents(parent, view)) {
            return emptyExposure
        }

        // Taking into account view being clipped by its parent
        val possiblyClippedRect = Rect(visibleRect)
        if (possiblyClippedRect.isEmpty) return emptyExposure

        // Loop through the occlusion rects, splitting the current visible rect up into
        // chunks around each occlusionRect as we go.
        var previous: MutableList<Rect>? = mutableListOf(visibleRect)
        var current = mutableListOf<Rect>()
        for (occlusionRect in occlusionRects) {
            // previous is only set to null right before the break, so it is non-null inside the
            // loop.
            splitOcclusions(occlusionRect, previous!!, current)
            previous!!.clear()
            if (current.isEmpty()) {
                // If nothing fits the visibility requirements, bubble a null up as visible parts.
                // Setting the view rect to empty rect so that it doesn't use that values if [previous] is null just below
                visibleRect = Rect()
                previous = null
                break
            }
            // Flip the state of previous and current lists.
            val tmp = previous
            previous = current
            current = tmp
        }

        // A view that is entirely occluded always returns 0 exposure and no visible parts
        val visibleParts = previous ?: return emptyExposure
        // previous is never empty here: it starts with visibleRect, and the loop breaks before an
        // empty list can become previous.
        val splitViewRect = Rect(visibleParts[0])
        for (i in 1 until visibleParts.size) {
            splitViewRect.union(visibleParts[i])
        }

        // visibleParts contains rectangles of areas that are exposed after all occlusions.
        // Assign visible parts to the current rect if it is different from the view's original
        // bounds.
        if (possiblyClippedRect != splitViewRect) {
            visibleRect = splitViewRect

            // Iterate over occlusionRects to adjust their edges if they are partially beyond
            // visibleRect
            val visibleRectList = arrayListOf<Rect>()
            for (occlusionRect in occlusionRects) {
                var modifiedOcclusion: Rect? = null

                val rectIntersection = Rect(visibleRect)

                // Occlusions that no longer overlap the shrunken visibleRect are dropped.
                if (rectIntersection.intersect(occlusionRect)) {
                    // If not fully covered
                    if (!visibleRect.contains(occlusionRect)) {
                        modifiedOcclusion = rectIntersection
                    } else {
                        // Fully covered, no change needed
                        modifiedOcclusion = occlusionRect
                    }
                }

                modifiedOcclusion?.let { visibleRectList.add(it) }
            }
            // Update occlusionRects by removing obsolete ones and adding modified ones
            occlusionRects.clear()
            occlusionRects.addAll(visibleRectList)
        }

        val occlusions = if (occlusionRects.isEmpty()) {
            emptyList()
        } else {
            val nonOccluded: MutableList<Rect> = occlusionRects.toMutableList()
            val scratch: MutableList<Rect> = mutableListOf()
            val possibleRects = mutableListOf<Rect>() // not visible
            // Each pass keeps the first rect whole and cuts its area out of the rest. The kept
            // rects never overlap, so shared or duplicate occlusions are counted once.
            while (nonOccluded.isNotEmpty()) {
                if (nonOccluded.size > 1) {
                    // Sort the remaining rects before picking the first one
                    nonOccluded.sortWith(RectAreaComparator())
                }
                val rect = nonOccluded[0]
                // Save only the top FullyVisible parts for calculation of exposure
                possibleRects.add(rect)

                // Slice up the rest of the FullyVisible area based on the current first item
                // and loop around again.
                splitOcclusions(rect, nonOccluded, scratch, startAt = 1)
                nonOccluded.clear()
                nonOccluded.addAll(scratch)
                scratch.clear() // Reuse the memory allocated for the list.
            }
            possibleRects
        }

        // Get the area we're calculating exposure against.
        val totalArea = (view.height * view.width).toFloat()
        // A zero-size view has no area to divide by.
        if (totalArea == 0f) {
            return emptyExposure
        }

        // Adjust visible area by removing occlusionRects
        val adjustedVisibleArea = (visibleRect.height() * visibleRect.width()).toFloat()
        var occludedArea = 0.0
        for (occlusionRect in occlusions) {
            occludedArea += (occlusionRect.height() * occlusionRect.width()).toDouble()
        }

        // Clamp the value of the percentage to ensure it's between 0 and 1.
        // There are certain edge cases, like updates to the view bounds
        // in the middle of a layout pass, where this can become incorrect otherwise.
        val exposurePercentage = ((adjustedVisibleArea - occludedArea.toFloat()) / totalArea).coerceIn(0F, 1F)
        // The next call's getDrawingRect writes into the field, so the result gets its own copy.
        val visibleRect = Rect(visibleRect)

        return ViewExposure(exposurePercentage, visibleRect, occlusions)
    }

    /**
     * A recursive method that walks up the hierarchy and fully builds occlusionRects used for
     * determining visibility. At the end, occlusionRects contains the smallest no-duplicate set of
     * [Rect] sets necessary to compute visibility percentage.
     */
    private fun isVisibleWithinParents(parent: ViewGroup, view: View): Boolean {
        // Only this parent is checked here; the recursion checks each higher ancestor in turn.
        if (parent.visibility != View.VISIBLE || parent.alpha == 0f) {
            return false
        }

        if (parent.clipChildren) {
            val parentBounds = Rect()
            parent.getDrawingRect(parentBounds)

            // If the tracked view has been collected, it is treated as not visible.
            val viewRef = viewRef.get() ?: return false
            val viewBoundsRelativeToParent = parentBounds.toRelativeRect(parent, viewRef)

            // intersect shrinks visibleRect in place. No overlap means this parent hides the view
            // completely.
            if (!visibleRect.intersect(viewBoundsRelativeToParent)) {
                return false
            }
        }

        val grandParent = parent.parent
        // All ancestors clip visibleRect before any sibling is collected, because
        // collectOcclusions trims each occlusion to visibleRect. Collecting earlier would keep
        // parts that a higher ancestor clips away.
        if (grandParent is ViewGroup && !isVisibleWithinParents(grandParent, parent)) {
            return false
        }

        val numberOfSiblings = parent.childCount
        val startingPoint = parent.indexOfChild(view) + 1
        // In default drawing order, children after the view are drawn over it, so only those are
        // collected.
        for (i in startingPoint until numberOfSiblings) {
            val sibling = parent.getChildAt(i)
            if (!isKeptVisible(sibling)) {
                collectOcclusions(sibling)
            }
        }
        return true
    }

    private fun collectOcclusions(view: View) {
        if (!view.isShown || view.alpha == 0f) {
            return
        }

        if (isKeptVisible(view)) {
            return
        }

        // If we have a ViewGroup, does it have a background?
        if (view !is ViewGroup || (view.foreground?.alpha ?: 0) != 0 || (view.background?.alpha ?: 0) != 0) {
            // Find the intersection between the child and parent rectangles.
            val drawingRect = Rect()
            view.getDrawingRect(drawingRect)

            val viewRef = viewRef.get()
            if (viewRef != null) {
                val drawingRectRelativeToParent = drawingRect.toRelativeRect(view, viewRef)
                val visibilityWithinView = Rect(visibleRect)
                // Only the part inside visibleRect is stored, so every occlusion lies within the
                // visible area.
                if (visibilityWithinView.intersect(drawingRectRelativeToParent)) {
                    // Keep the intersection for later.
                    occlusionRects.add(
                        visibilityWithinView
                    )
                }
            }
        }

        // Children are walked even when the group itself was added. Their overlap is removed when
        // the occlusions are merged.
        if (view is ViewGroup) {
            // Each child needs to be explored.
            for (i in 0 until view.childCount) {
                collectOcclusions(view.getChildAt(i))
            }
        }
    }

    private companion object {
        /**
         * For a given dest rect that is known to intersect a given reference rect, populates a
         * list with valid split rectangles that represent the regions of the dest rect not covered
         * by the reference.
         *
         * If the rectangles do not intersect, dest and the intersection will not be modified. This
         * method should not be used to attempt splitting two rects that are far apart.
         *
         * @param reference The reference rectangle.
         * @param inOutOcclusions The rectangle being split.
         * @param otherOut A scratch list used for retaining any generated Rect objects.
         * @param startAt The index at which to start processing, used to minimize wasted processing.
         */
        private fun splitOcclusions(
            reference: Rect,
            inOutOcclusions: List<Rect>,
            otherOut: MutableList<Rect>,
            startAt: Int = 0
        ) {
            val count = inOutOcclusions.size
            for (i in startAt until count) {
                // Skip any rects that know for sure don't intersect the view rect.
                // Note that we will never create new Rect objects that do not intersect dest.
                val occlusion = inOutOcclusions[i]
                // Pieces clear of the reference pass through unchanged, and pieces inside it are
                // dropped.
                if (!Rect.intersects(occlusion, reference)) {
                    otherOut.add(occlusion)
                    continue
                }

                // Skip rects that are entirely contained within the dest.
                if (reference.contains(occlusion)) {
                    continue
                }

                // Divide the occlusion based on the visibleRect's edges. Possible to result in 4
                // new rects (or fewer if the visibleRect is on one of the occlusion's edges).
                //  ___________________________
                // |   |___________________|   |
                // |   |                       |
                // |   |    visibleRect        |
                // |   |                       |
                // |   |_______________________|
                // |___________________________|
                //
                val r = Rect(reference)
                if (!r.intersect(occlusion)) continue

                // The pieces are disjoint: full-height left and right strips, plus top and bottom
                // strips the width of the overlap. Example: occlusion (0,0,100,100) cut by
                // (20,30,60,70) gives (0,0,20,100), (20,0,60,30), (20,70,60,100) and
                // (60,0,100,100).
                val topRect = Rect(occlusion.left, occlusion.top, r.left, occlusion.bottom)
                val centerTopRect = Rect(r.left, occlusion.top, r.right, r.top)
                val centerBottomRect = Rect(r.left, r.bottom, r.right, occlusion.bottom)
                val bottomRect = Rect(r.right, occlusion.top, occlusion.right, occlusion.bottom)

                // Only retain valid rects to avoid creating useless objects.
                otherOut.addAll(listOf(topRect, centerTopRect, centerBottomRect, bottomRect).filter { !it.isEmpty })
            }
        }

        /**
         * Maps a rect in absoluteRect's scrolled drawing coordinates to offsets from
         * targetRelativeTo's on-screen position. Example: a parent at screen x 0 with scrollX 0
         * and a view at x 40 turn the drawing rect 0..100 into -40..60.
         */
        private fun Rect.toRelativeRect(absoluteRect: View, targetRelativeTo: View) : Rect {
            val initialViewLocation = IntArray(2)
            val relativeViewLocation = IntArray(2)

            absoluteRect.getLocationOnScreen(initialViewLocation)
            targetRelativeTo.getLocationOnScreen(relativeViewLocation)

            // Subtracting scrollX cancels the scroll offset that getDrawingRect adds to left and
            // top.
            val offsetXParentToChild = initialViewLocation[0] - relativeViewLocation[0] - absoluteRect.scrollX
            val offsetYParentToChild = initialViewLocation[1] - relativeViewLocation[1] - absoluteRect.scrollY

            val relativeRect = Rect(left + offsetXParentToChild, top + offsetYParentToChild, right + offsetXParentToChild, bottom + offsetYParentToChild)

            return relativeRect
        }
    }
}
