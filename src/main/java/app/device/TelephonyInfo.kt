/*
 * Reads the operator code and country from TelephonyManager and falls back when the service or a
 * value is missing or empty. A network country iso of fr gives FR; with no usable value and a
 * locale of en_US, country gives US.
 */
package app.device

import android.content.Context
import android.telephony.TelephonyManager
import app.context.ContextHolder
import app.env.AppEnvironment
import java.util.Locale

/** Carrier and country data of the device's mobile network. */
class TelephonyInfo(environment: AppEnvironment) : GeoSource {
    /**
     * Null when the system returns no TelephonyManager; both methods then use their fallbacks.
     */
    @JvmField
    val telephonyManager: TelephonyManager? =
        (environment as ContextHolder).context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager

    /** The network operator's MCC and MNC, or null when unknown. */
    fun networkOperator(): String? = telephonyManager?.networkOperator?.takeIf { it.isNotEmpty() }

    /** The country of the network, else of the device locale, upper-cased; the coordinates are not used. */
    fun country(latitude: Float?, longitude: Float?): String =
        (telephonyManager?.networkCountryIso?.takeIf { it.isNotEmpty() } ?: Locale.getDefault().country)
            .uppercase(Locale.ROOT)
}
