/*
 * Sealed, so a when over it can cover both outcomes without an else branch.
 */
package app.redirect

/** Outcome of [RedirectResolver.resolve]: [Success] or [Failure], with the URL handled. */
internal sealed class ResolveResult {
    abstract val url: String
}
