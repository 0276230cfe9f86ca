/*
 * Caches the app set id and scope flag in volatile fields, which refresh writes on Dispatchers.IO
 * and readers use directly.
 */
package app.consent

import android.content.Context
import app.consent.model.ConsentSource
import app.log.Logger
import com.google.android.gms.appset.AppSet
import com.google.android.gms.appset.AppSetIdInfo
import com.google.android.gms.tasks.Tasks
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The app set id and whether its scope is the developer's, read from Google Play services once
 * consent allows device access. Readers still check [consentSource]'s state before sending them.
 */
class AppSetInfo(private val context: Context, @JvmField val consentSource: ConsentSource) {
    @Volatile
    @JvmField
    var appSetId: String = ""

    /**
     * Null until the first successful read.
     */
    @Volatile
    @JvmField
    var developerScope: Boolean? = null

    /** A failed read is logged and keeps the earlier values. */
    suspend fun refresh() = withContext(Dispatchers.IO) {
        try {
            // Tasks.await blocks this IO thread until the Play services task finishes, and throws
            // if the task fails, which lands in the catch below.
            val info = Tasks.await(AppSet.getClient(context).appSetIdInfo)
            appSetId = info.id ?: ""
            // Any scope other than developer, such as app scope, stores false.
            developerScope = info.scope == AppSetIdInfo.SCOPE_DEVELOPER
        } catch (e: Exception) {
            Logger.debug { "Could not read the app set id: $e" }
        }
    }
}
