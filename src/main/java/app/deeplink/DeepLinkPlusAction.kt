/*
 * Handles deeplink+://navigate URIs whose query parameters carry a primary deep link, an optional
 * fallback URL and tracking URLs for each. The primary is launched directly as a view intent, and
 * only if no app handles it is the fallback handed to the RedirectResolver. Tracking pixels fire
 * only for the branch that succeeded, and every malformed or failed case ends in a
 * VastValidationException.
 */
package app.deeplink

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import activity.ActivityHost
import activity.ActivityHostImpl
import app.dispatch.TrackingPixels
import app.errors.VastValidationException
import app.log.Logger
import app.redirect.RedirectResolver
import app.redirect.Success
import app.redirect.UrlAction

internal class DeepLinkPlusAction(private val actionHost: ActivityHost) : UrlAction {

    override fun canHandle(uri: Uri): Boolean = uri.scheme == DEEPLINK_PLUS

    override suspend fun handle(resolver: RedirectResolver, uri: Uri) {
        // The host check ignores case, so deeplink+://NAVIGATE passes; a missing host compares
        // unequal and is rejected.
        if (!uri.host.equals(NAVIGATE_HOST, ignoreCase = true)) {
            throw VastValidationException("deeplink+ host must be '$NAVIGATE_HOST', got: ${uri.host}")
        }

        Logger.log { "DeepLinkPlusAction handling the url: $uri" }

        val primaryUrl: String?
        val primaryTrackingUrls: List<String>
        val fallbackUrl: String?
        val fallbackTrackingList: List<String>
        // Android's Uri query accessors throw UnsupportedOperationException for opaque,
        // non-hierarchical URIs.
        try {
            primaryUrl = uri.getQueryParameter("primaryUrl")
            // Each repeated primaryTrackingUrl parameter adds one URL, and an absent parameter
            // yields an empty list.
            primaryTrackingUrls = uri.getQueryParameters("primaryTrackingUrl")
            fallbackUrl = uri.getQueryParameter("fallbackUrl")
            fallbackTrackingList = uri.getQueryParameters("fallbackTrackingUrl")
        } catch (_: UnsupportedOperationException) {
            throw VastValidationException("deeplink+ URI is not hierarchical: $uri")
        }

        if (primaryUrl == null) {
            throw VastValidationException("deeplink+ missing primaryUrl")
        }
        // Rejecting deeplink+ as the primary or fallback target keeps one link from expanding into
        // another deeplink+ chain.
        if (Uri.parse(primaryUrl).scheme == DEEPLINK_PLUS) {
            throw VastValidationException("Nested deeplink+ not allowed in primaryUrl")
        }
        if (fallbackUrl != null && Uri.parse(fallbackUrl).scheme == DEEPLINK_PLUS) {
            throw VastValidationException("Nested deeplink+ not allowed in fallbackUrl")
        }

        // Try the primary deep link first (no redirect resolution)
        try {
            (actionHost as ActivityHostImpl).activity.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse(primaryUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
            // These pixels fire only after startActivity returned without throwing, so a failed
            // primary never reports its tracking URLs.
            TrackingPixels.firePixels(primaryTrackingUrls)
            return
        } catch (_: ActivityNotFoundException) {}

        // The primary failed: try the fallback
        if (fallbackUrl == null) {
            throw VastValidationException("deeplink+ primary failed and no fallbackUrl provided")
        }
        // Unlike the primary, the fallback is passed to the resolver rather than launched
        // directly; any result other than Success counts as failure, and the fallback pixels are
        // then not fired.
        when (resolver.resolve(fallbackUrl)) {
            is Success -> TrackingPixels.firePixels(fallbackTrackingList)
            else -> throw VastValidationException("deeplink+ primary and fallback both failed for: $uri")
        }
    }

    companion object {
        private const val DEEPLINK_PLUS = "deeplink+"
        private const val NAVIGATE_HOST = "navigate"
    }
}
