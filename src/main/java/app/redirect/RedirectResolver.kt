/*
 * Resolves a URL in two steps: an http or https URL is followed through its redirects on the
 * fetcher's dispatcher, then the result goes to each handler in list order until one succeeds.
 * Validation errors from a handler move on to the next handler.
 */
package app.redirect

import android.net.Uri
import app.dispatch.RedirectFetcher
import app.dispatch.ResolveRedirectsTask
import app.errors.VastValidationException
import app.log.Logger
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.withContext

internal class RedirectResolver(
    private val handlers: List<UrlAction>,
    private val dispatcher: RedirectFetcher
) {
    /**
     * Yields Failure for an empty handler list or when every matching handler throws
     * VastValidationException; other exceptions propagate to the caller.
     */
    suspend fun resolveWithHandlers(
        url: String
    ): ResolveResult {
        val uri = Uri.parse(url)
        for (handler in handlers) {
            if (handler.canHandle(uri)) {
                try {
                    handler.handle(this, uri)
                    return Success(url)
                } catch (failure: VastValidationException) {
                    // A failing handler is skipped; the next one gets a chance
                    Logger.log { handlerFailureMessage(handler, url, failure) }
                }
            }
        }
        return Failure(url)
    }

    suspend fun resolveIfHttp(url: String): String {
        val uri = Uri.parse(url)
        val scheme = uri.scheme

        // A URL with no scheme or a non-web scheme, such as mailto:x, is returned as is without
        // any network call.
        if (scheme == null ||
            (!scheme.equals("http", ignoreCase = true) &&
                    !scheme.equals("https", ignoreCase = true))
        ) {
            return url
        }

        return try {
            withContext(dispatcher.dispatcher) {
                ResolveRedirectsTask(url, dispatcher).resolve()
            }.url
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Logger.log(e) { redirectFailureMessage(url) }
            url
        }
    }

    /**
     * Handlers see the URL after redirects.
     */
    suspend fun resolve(url: String): ResolveResult =
        resolveWithHandlers(resolveIfHttp(url))

    companion object {
        fun redirectFailureMessage(url: String) =
            "Redirect resolution failed, proceeding with original URL: $url"

        fun handlerFailureMessage(
            handler: UrlAction,
            url: String,
            failure: VastValidationException
        ) = "${handler::class.simpleName} could not handle $url: ${failure.message}"
    }
}
