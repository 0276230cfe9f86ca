/*
 * State shared with ConfigChangeReceiver: the receiver is built with this monitor, and
 * lastOrientation holds 0 until a change is recorded.
 */
package ad.mraid

import android.content.Context

/** Holds the orientation receiver's state and calls [callback] on each orientation change. */
class OrientationMonitor(val context: Context, val callback: () -> Unit) {
    var lastOrientation = 0
    val receiver = ConfigChangeReceiver(this)
}
