package app.device

/** Gives the WebView user agent. */
fun interface FlagSource {
    fun userAgent(): String
}
