/*
 * Resolves the URL and calls onClick only when the resolver returns Success; any other result
 * reports nothing.
 */
package t0

import app.redirect.RedirectResolver
import app.redirect.Success

/** Opens a clicked URL through the redirect resolver and reports the click once it was opened. */
internal class UrlLoader(
    private val resolver: RedirectResolver,
    private val onClick: (String) -> Unit,
) {
    suspend fun load(url: String) {
        if (resolver.resolve(url) is Success) onClick(url)
    }
}
