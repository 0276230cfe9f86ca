/*
 * As a fun interface, it can be given as a lambda that returns the user agent string.
 */
package app.device

/** Gives the WebView user agent. */
fun interface UserAgentSource {
    fun userAgent(): String
}
