/*
 * Looks up system features through the app's PackageManager and asks the system again on every
 * hasFeature call.
 */
package app.device

import android.content.pm.PackageManager
import app.context.ContextHolder
import app.env.AppEnvironment

/** Which hardware features the device has, for MRAID's supports(). */
class DeviceCapabilities(environment: AppEnvironment) : FeatureProvider {
    /**
     * Built in the constructor, which throws ClassCastException unless environment is a
     * ContextHolder.
     */
    @JvmField
    val featureSource = FeatureSource((environment as ContextHolder).context.packageManager)

    class FeatureSource(private val packageManager: PackageManager) {
        fun hasFeature(feature: String): Boolean = packageManager.hasSystemFeature(feature)
    }
}
