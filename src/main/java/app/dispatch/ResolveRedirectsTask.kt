package app.dispatch

import android.net.Uri
import java.net.URL

/**
 * Maximum number of redirect hops that are followed.
 */
private const val MAX_REDIRECTS = 3

internal class ResolveRedirectsTask(
    private val url: String,
    private val resolver: RedirectFetcher,
) {
    fun resolve(): ResolvedUrl {
        if (url.isBlank() || url.startsWith("mraid://")) {
            return ResolvedUrl(url, contentType = null)
        }
        var cursor = url
        var detectedType: String? = null
        var hops = 0
        // At most MAX_REDIRECTS (3) requests are made. A chain of four redirects ends at the third
        // Location, which is never fetched.
        while (hops < MAX_REDIRECTS) {
            val conn = resolver.opener(cursor)
            // Redirects are followed by hand so that each hop's Location is read and counted.
            conn.instanceFollowRedirects = false
            conn.requestMethod = "GET"
            try {
                val type = conn.getHeaderField("Content-Type")
                detectedType = type
                if (conn.responseCode in RedirectFetcher.REDIRECT_CODES) {
                    // A redirect with no Location stops at the current URL.
                    val location = conn.getHeaderField("Location") ?: return ResolvedUrl(cursor, type)
                    // An absolute Location, of any scheme, is kept as given; a relative one is
                    // resolved against the URL that answered.
                    cursor = if (Uri.parse(location).isAbsolute) location else URL(URL(cursor), location).toString()
                    hops++
                } else {
                    return ResolvedUrl(cursor, type)
                }
            } finally {
                conn.disconnect()
            }
        }
        // Hit the redirect cap; return the last location reached.
        return ResolvedUrl(cursor, detectedType)
    }
}
