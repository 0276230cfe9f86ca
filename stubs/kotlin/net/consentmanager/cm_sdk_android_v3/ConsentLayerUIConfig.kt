// Stand-in for the consentmanager CMP library (net.consentmanager.cm_sdk_android_v3): a plain
// implementation that runs the SDK's consent code under Robolectric. Not the vendor's code.
package net.consentmanager.cm_sdk_android_v3

/**
 * Look of the consent layer. The stand-in holds these values; its layer is a plain AlertDialog,
 * which is never cancelable whatever is set here.
 */
class ConsentLayerUIConfig(
    val position: Position,
    val backgroundStyle: BackgroundStyle,
    val cornerRadius: Float,
    val respectsSafeArea: Boolean,
    val allowsOrientationChanges: Boolean,
) {
    /** Where the layer sits on screen. */
    enum class Position {
        FULL_SCREEN,
    }

    /** Background behind the layer. */
    class BackgroundStyle private constructor(
        val color: Int,
        val alpha: Float,
    ) {
        override fun toString(): String = "BackgroundStyle.dimmed(color=$color, alpha=$alpha)"

        companion object {
            /** The screen behind the layer dimmed with [color] at [alpha] (0..1). */
            @JvmStatic
            fun dimmed(color: Int, alpha: Float): BackgroundStyle = BackgroundStyle(color, alpha)
        }
    }
}
