/*
 * iframeRegex matches <iframe followed by whitespace or >, in any case: <IFRAME src=x> matches,
 * but <iframes> does not.
 */
package app.request

/** Shared by the request holders; [iframeRegex] tells HTML markup that wraps its ad in an iframe. */
class MediaFile {
    companion object {
        @JvmField
        val iframeRegex = Regex("<iframe[\\s>]", RegexOption.IGNORE_CASE)
    }
}
