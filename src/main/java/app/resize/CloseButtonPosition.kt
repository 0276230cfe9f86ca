/*
 * Seven positions; positions is entries in declaration order, so index 0 is TOP_LEFT and index 6
 * is BOTTOM_RIGHT.
 */
package app.resize

/** MRAID customClosePosition values; [position] is the name used in the resize properties. */
enum class CloseButtonPosition(val position: String) {
    TOP_LEFT("top-left"),
    TOP_CENTER("top-center"),
    TOP_RIGHT("top-right"),
    CENTER("center"),
    BOTTOM_LEFT("bottom-left"),
    BOTTOM_CENTER("bottom-center"),
    BOTTOM_RIGHT("bottom-right");

    companion object {
        val positions = entries
    }
}
