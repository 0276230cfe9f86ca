/*
 * Result returned when no matching handler handled the URL without error.
 */
package app.redirect

internal data class Failure(
    override val url: String
) : ResolveResult()
