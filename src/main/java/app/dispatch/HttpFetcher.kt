/*
 * Performs one HTTP request on the given dispatcher and returns the whole response body as UTF-8
 * text. Connections come from the opener parameter, which BytesDownloader also reuses. Any status
 * other than 200 is an error.
 */
package app.dispatch

import app.errors.VastMissingDataException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * One HTTP GET/POST with a custom body, returned as a String. Only 200-OK
 * responses are accepted.
 */
class HttpFetcher(
    internal val dispatcher: kotlinx.coroutines.CoroutineDispatcher = Dispatchers.IO,
    internal val opener: (String) -> HttpURLConnection = { URL(it).openConnection() as HttpURLConnection },
) {
    suspend fun fetch(
        url: String,
        method: HttpMethod = HttpMethod.GET,
        body: String = "",
    ): String = try {
        withContext(dispatcher) {
            val conn = opener(url).apply {
                connectTimeout = 30_000
                readTimeout = 30_000
                requestMethod = method.name
                setRequestProperty(
                    "Content-Type", "application/json; charset=UTF-8"
                )
                // Only POST writes the body. A GET sends nothing, so its default empty body is
                // ignored.
                if (method == HttpMethod.POST) {
                    doOutput = true
                    outputStream.write(body.toByteArray(Charsets.UTF_8))
                }
            }
            // This throw is caught by the outer catch and wrapped again, so a 404 surfaces as
            // "Request failed: Failed to send a request, code: 404, message: ...".
            if (conn.responseCode != HttpURLConnection.HTTP_OK) {
                throw VastMissingDataException(
                    "Failed to send a request, " +
                        "code: ${conn.responseCode}, message: ${conn.responseMessage}"
                )
            }
            conn.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
        }
    } catch (e: CancellationException) {
        // Cancellation passes through unchanged and is never turned into a data error.
        throw e
    } catch (e: Exception) {
        // Every failure, including a non-200 response, is rethrown in one shape.
        throw VastMissingDataException("Request failed: ${e.message}")
    }
}
