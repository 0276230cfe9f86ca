/*
 * Loads a configuration by slug through the repository and logs the request and the result.
 */
package config

import app.config.Configuration
import app.errors.VastResponseException
import app.log.Logger

internal class ConfigLoader(val repository: ConfigRepository) {
  suspend fun load(slug: String): Configuration {
    Logger.debug { "Configuration request started" }
    val config = repository.fetchConfig(slug)
    Logger.info { "Received configuration: $config" }

    // An empty sellerId aborts setup with VastResponseException instead of returning the
    // configuration.
    if (config.sellerId.isEmpty()) {
      throw VastResponseException("SDK initialization failed: no sellerId in configuration")
    }

    return config
  }
}
