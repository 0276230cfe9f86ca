/*
 * Builds a per-slug JSON URL under configHost, fetches it with GET and parses the body into a
 * Configuration.
 */
package config

import app.config.ConfigParser
import app.config.Configuration
import app.dispatch.HttpFetcher
import app.dispatch.HttpMethod
import app.errors.VastJsonException
import org.json.JSONException
import org.json.JSONObject

internal class ConfigRepository(
    val httpClient: HttpFetcher,
) {
  suspend fun fetchConfig(slug: String): Configuration {
    val url = "$configHost/app/android/$slug.json"
    val response = httpClient.fetch(url, HttpMethod.GET, "")
    // Only JSONException is rewrapped as VastJsonException, keeping the cause; fetch failures and
    // other errors propagate unchanged.
    return try {
      ConfigParser.parseConfig(JSONObject(response))
    } catch (e: JSONException) {
      throw VastJsonException("Failed to parse configuration response", e)
    }
  }

  companion object {
    // Where the configurations are served; a test points it at a local stand-in.
    @Volatile
    internal var configHost = "https://scripts.sdk-vendor.example"
  }
}
