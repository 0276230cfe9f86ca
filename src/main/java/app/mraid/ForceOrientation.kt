/*
 * NONE requests SCREEN_ORIENTATION_UNSPECIFIED, which leaves the choice to the system; the other
 * two lock the activity to one orientation.
 */
package app.mraid

import android.content.pm.ActivityInfo

/** MRAID forceOrientation values with the ActivityInfo orientation each one requests. */
enum class ForceOrientation(@JvmField val activityInfoOrientation: Int) {
    NONE(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED),
    PORTRAIT(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT),
    LANDSCAPE(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE),
}
