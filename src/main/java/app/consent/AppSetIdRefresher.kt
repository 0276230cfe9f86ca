/*
 * Serves as a flow collector; a false value skips the read and keeps the stored app set id.
 */
package app.consent

/** Reads the app set id again each time consent comes to allow device access. */
internal class AppSetIdRefresher(private val appSetInfo: AppSetInfo) : suspend (Boolean) -> Unit {
    override suspend fun invoke(allowed: Boolean) {
        if (allowed) appSetInfo.refresh()
    }
}
