/*
 * Caches the id and flag in volatile fields. refresh writes them on Dispatchers.IO because the
 * Play services call blocks, and readers use the fields directly.
 */
package app.consent

import android.content.Context
import app.consent.model.ConsentSource
import app.log.Logger
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The advertising id and limit-ad-tracking flag, read from Google Play services once consent
 * allows device access. Readers still check [consentSource]'s state before sending them.
 */
class AdIdInfo(private val context: Context, @JvmField val consentSource: ConsentSource) {
    /**
     * Empty until a read succeeds; a successful read that reports no id also stores empty.
     */
    @Volatile
    @JvmField
    var advertisingId: String = ""

    /**
     * Null until the first successful read.
     */
    @Volatile
    @JvmField
    var limitAdTracking: Boolean? = null

    /** A failed read is logged and keeps the earlier values. */
    suspend fun refresh() = withContext(Dispatchers.IO) {
        try {
            val info = AdvertisingIdClient.getAdvertisingIdInfo(context)
            advertisingId = info.id ?: ""
            limitAdTracking = info.isLimitAdTrackingEnabled
        } catch (e: Exception) {
            Logger.debug { "Could not read the advertising id: $e" }
        }
    }
}
