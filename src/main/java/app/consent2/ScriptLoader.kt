/*
 * Loads a script by an HTTP GET and writes each successful fetch to a js_cache folder under the
 * app's files directory. When fetching fails, it returns that cached copy, or else the bundled
 * asset with the same file name.
 */
package app.consent2

import android.content.Context
import app.dispatch.HttpFetcher
import app.dispatch.HttpMethod
import app.errors.VastResponseException
import app.log.Logger
import java.io.File

class ScriptLoader(
    val client: HttpFetcher,
    val context: Context,
) {
    var omidScript: String = ""
    var mraidScript: String = ""

    // Falls back to the cached copy, then to the bundled asset, when the fetch fails.
    suspend fun loadScript(
        contentUrl: String,
        fileName: String,
    ): String {
        return runCatching {
            // A result that is not a String throws ClassCastException, which runCatching treats as
            // a failed fetch.
            client.fetch(contentUrl, HttpMethod.GET, body = "") as String
        }.onSuccess { script ->
            saveScriptToCache(fileName, script)
        }.onFailure { throwable ->
            Logger.logMessage {
                "Failed to fetch script from $contentUrl: ${throwable.message}"
            }
        }.getOrElse {
            // If the asset cannot be read either, the VastResponseException from readAssetScript
            // escapes this call.
            readCachedScript(fileName) ?: readAssetScript(fileName)
        }
    }

    fun saveScriptToCache(
        fileName: String,
        script: String,
    ) {
        runCatching {
            val cacheDir = File(context.filesDir, "js_cache")
            cacheDir.mkdirs()
            File(cacheDir, fileName).writeText(script)
        }.onFailure { throwable ->
            Logger.logMessage {
                "Failed to cache script $fileName: ${throwable.message}"
            }
        }
    }

    fun readCachedScript(fileName: String): String? {
        return runCatching {
            // An empty cached file counts as absent, so the asset is used instead, and any read
            // error yields null.
            File(context.filesDir, "js_cache/$fileName")
                .takeIf { it.exists() }
                ?.readText()
                ?.takeIf { it.isNotEmpty() }
        }.getOrNull()
    }

    fun readAssetScript(fileName: String): String {
        return runCatching {
            context.assets.open(fileName).bufferedReader().use { it.readText() }
        }.onFailure { throwable ->
            Logger.log(throwable) {
                "Failed to load fallback asset $fileName"
            }
            // Throwing here replaces the original exception, so getOrThrow is reached only on
            // success.
            throw VastResponseException("Failed to initialize $fileName")
        }.getOrThrow()
    }
}
