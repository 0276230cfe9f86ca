/*
 * Serves as a flow collector; a false value leaves the stored id untouched.
 */
package app.consent

/** Reads the advertising id again each time consent comes to allow device access. */
internal class AdIdRefresher(private val adIdInfo: AdIdInfo) : suspend (Boolean) -> Unit {
    override suspend fun invoke(allowed: Boolean) {
        if (allowed) adIdInfo.refresh()
    }
}
