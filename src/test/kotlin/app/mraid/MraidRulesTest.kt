/*
 * Checks the MRAID rules that need no web view. ResizeCalculator fits a resize into a root rect
 * along with its close button. The resize, expand and orientation parsers each fall back in their
 * own way on bad input.
 */
package app.mraid

import android.graphics.Rect
import app.expand.ExpandProperties
import app.expand.ResizePropertiesParser
import app.resize.CloseButtonOffScreenException
import app.resize.CloseButtonPosition
import app.resize.ResizeCalculator
import app.resize.ResizeParser
import app.resize.ResizeProperties
import app.resize.ResizeValidationException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MraidRulesTest {

    /**
     * Only the close-button position varies. calculateResizeBounds takes the size and offset as
     * separate arguments, so the zeros here do not matter.
     */
    private fun props(position: CloseButtonPosition = CloseButtonPosition.TOP_RIGHT) =
        ResizeProperties(0, 0, 0, 0, false, position)

    @Test
    fun resizeIsShiftedIntoTheRootAndRejectedWhenItCannotFit() {
        val root = Rect(0, 0, 1000, 2000)
        // 400x300 at (800, -50) is moved left and down to lie within the root.
        val (rect, _) = ResizeCalculator.calculateResizeBounds(props(), 400, 300, 800, -50, root, 50)
        // Right edge 800 + 400 = 1200 overshoots 1000 by 200, so left becomes 600. Top -50 is
        // moved to 0, giving bottom 300.
        assertEquals(Rect(600, 0, 1000, 300), rect)
        assertThrows(ResizeValidationException::class.java) {
            // A width of 1100 is rejected outright against the 1000 px root.
            ResizeCalculator.calculateResizeBounds(props(), 1100, 300, 0, 0, root, 50)
        }
        // 2 px wider than the root still fits, but its left edge and a top-left close button fall off screen.
        assertThrows(CloseButtonOffScreenException::class.java) {
            ResizeCalculator.calculateResizeBounds(props(CloseButtonPosition.TOP_LEFT), 1002, 300, 0, 0, root, 50)
        }
    }

    @Test
    fun resizePropertiesParsing() {
        // The input is JSON quoted as a string, as evaluateJavascript returns it, and it is
        // unquoted before parsing. The absent offsetY becomes 0.
        val parsed = ResizeParser.parseResize(
            "\"{\\\"width\\\":320,\\\"height\\\":250,\\\"offsetX\\\":5,\\\"customClosePosition\\\":\\\"bottom-left\\\"}\""
        )
        assertEquals(ResizeProperties(320, 250, 5, 0, true, CloseButtonPosition.BOTTOM_LEFT), parsed)
        // An unknown close position falls back to TOP_RIGHT.
        assertEquals(CloseButtonPosition.TOP_RIGHT, ResizeParser.parseResize("{\"width\":1,\"height\":1,\"customClosePosition\":\"x\"}")!!.customClosePosition)
        // A missing width, or a JSON null, yields no properties at all.
        assertNull(ResizeParser.parseResize("{\"height\":250}"))
        assertNull(ResizeParser.parseResize("null"))
    }

    @Test
    fun expandAndOrientationPropertiesParsing() {
        assertEquals(ExpandProperties(300, 600, true), ResizePropertiesParser.parseResizeProperties("{\"width\":300,\"height\":600,\"useCustomClose\":true}"))
        // Unparseable expand input gives default ExpandProperties rather than null.
        assertEquals(ExpandProperties(), ResizePropertiesParser.parseResizeProperties("not json"))
        assertEquals(
            OrientationProperties(false, ForceOrientation.LANDSCAPE),
            OrientationParser.parseOrientation("{\"allowOrientationChange\":false,\"forceOrientation\":\"landscape\"}")
        )
        // An unknown forceOrientation discards the whole object, including the valid
        // allowOrientationChange of false.
        assertEquals(OrientationProperties(), OrientationParser.parseOrientation("{\"allowOrientationChange\":false,\"forceOrientation\":\"sideways\"}"))
    }
}
