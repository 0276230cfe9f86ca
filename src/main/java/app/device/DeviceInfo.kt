/*
 * Captures model, tablet flag and density once at construction. Only screenSize reads the display
 * metrics again, so it reflects later changes such as rotation.
 */
package app.device

import android.os.Build
import app.context.ContextHolder
import app.env.AppEnvironment

/** Screen and model data of the device, read from the app Context. */
class DeviceInfo(@JvmField val contextHolder: AppEnvironment) : ConfigSource {
    /**
     * The cast throws ClassCastException unless contextHolder is a ContextHolder.
     */
    private val context = (contextHolder as ContextHolder).context

    /** Screens of 600 dp and wider on their shorter side count as tablets. */
    @JvmField
    val isTablet: Boolean = context.resources.configuration.smallestScreenWidthDp >= 600

    @JvmField
    val deviceModel: String = Build.MODEL

    /**
     * Pixels per dp; a value of 2.0 makes a 100 dp view 200 px wide.
     */
    @JvmField
    val density: Float = context.resources.displayMetrics.density

    @JvmField
    val pixelRatio: Float = density

    /** Width and height of the screen in pixels, read again on every call. */
    fun screenSize(): Pair<Int, Int> {
        val metrics = context.resources.displayMetrics
        return Pair(metrics.widthPixels, metrics.heightPixels)
    }
}
