/*
 * Opens any URI whose scheme is not http, https or deeplink+ by starting a view intent in a new
 * task from the host activity. When no installed app can take the intent, the failure surfaces as
 * a VastValidationException.
 */
package app.deeplink

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import activity.ActivityHost
import activity.ActivityHostImpl
import app.errors.VastValidationException
import app.log.Logger
import app.redirect.RedirectResolver
import app.redirect.UrlAction

internal class DeepLinkAction(private val actionHost: ActivityHost) : UrlAction {

    override fun canHandle(uri: Uri): Boolean {
        // A URI with no scheme, such as a bare relative path, is never claimed.
        val scheme = uri.scheme ?: return false
        // The comparison is exact and case-sensitive, so a scheme written as HTTP would still be
        // claimed here.
        return scheme != HTTP && scheme != HTTPS && scheme != DEEPLINK_PLUS
    }

    override suspend fun handle(resolver: RedirectResolver, uri: Uri) {
        Logger.log { "DeepLinkAction handling the url: $uri" }
        try {
            (actionHost as ActivityHostImpl).activity.startActivity(
                Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        } catch (_: ActivityNotFoundException) {
            // ActivityNotFoundException means no installed app resolves the intent; it is rethrown
            // as the same exception type used for other link errors.
            throw VastValidationException("No app installed for deep link: $uri")
        }
    }

    companion object {
        private const val HTTP = "http"
        private const val HTTPS = "https"
        private const val DEEPLINK_PLUS = "deeplink+"
    }
}
