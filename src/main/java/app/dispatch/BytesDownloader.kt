/*
 * Downloads the full response body of one URL as bytes, using a blocking GET through the
 * HttpFetcher's connection opener. Any status other than 200 throws instead of returning data.
 */
package app.dispatch

import app.errors.VastMissingDataException
import java.net.HttpURLConnection

internal class BytesDownloader(
    private val client: HttpFetcher,
    private val url: String,
) {
    fun download(): ByteArray {
        val conn = client.opener(url).apply {
            connectTimeout = 30_000
            readTimeout = 30_000
            requestMethod = "GET"
        }
        if (conn.responseCode != HttpURLConnection.HTTP_OK) {
            throw VastMissingDataException(
                "Download failed: ${conn.responseCode} ${conn.responseMessage}"
            )
        }
        // The stream is closed once every byte is read.
        return conn.inputStream.use { it.readBytes() }
    }
}
