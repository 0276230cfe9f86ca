/*
 * Reads the package name once, when constructed; appId never changes afterwards.
 */
package app.settings

import android.content.Context
import app.config.AppConfig

/** The host app's identity; [appId] is its package name. */
class AppInfo(context: Context) : AppConfig {
    @JvmField
    val appId: String = context.packageName
}
