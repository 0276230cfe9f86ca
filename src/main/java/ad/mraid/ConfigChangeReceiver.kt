/*
 * Relays system configuration-change broadcasts to the given OrientationMonitor. It calls the
 * monitor's callback only when the orientation differs from the monitor's stored lastOrientation,
 * and stores the new value first.
 */
package ad.mraid

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class ConfigChangeReceiver(private val monitor: OrientationMonitor) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != Intent.ACTION_CONFIGURATION_CHANGED) {
            return
        }

        val newOrientation = context.resources.configuration.orientation

        if (newOrientation == monitor.lastOrientation) {
            return
        }

        monitor.lastOrientation = newOrientation

        monitor.callback()
    }
}
