/*
 * Result returned once a matching handler handled the URL without throwing.
 */
package app.redirect

internal data class Success(
    override val url: String
) : ResolveResult()
