/*
 * Sorts rects by width times height in descending order, because it compares b's area with a's;
 * for example, a 100×50 rect (5,000) sorts before a 40×40 rect (1,600).
 */
package app.visibility

import android.graphics.Rect

/** Orders rects by area, largest first. */
internal class RectAreaComparator : Comparator<Rect> {
    override fun compare(a: Rect, b: Rect): Int =
        (b.width() * b.height()).compareTo(a.width() * a.height())
}
