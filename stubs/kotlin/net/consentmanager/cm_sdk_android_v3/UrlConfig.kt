// Stand-in for the consentmanager CMP library (net.consentmanager.cm_sdk_android_v3): a plain
// implementation that runs the SDK's consent code under Robolectric. Not the vendor's code.
package net.consentmanager.cm_sdk_android_v3

/**
 * Where the consent layer would be loaded from. The stand-in only holds these values; it loads
 * nothing over the network.
 *
 * The SDK calls it with 8 positional arguments:
 * `UrlConfig(id, domain, language, appName, null, false, 10000L, null)`.
 *
 * @property forceRegulation a regulation to apply instead of the user's jurisdiction (testing only),
 *   or null to let the CMP decide.
 * @property extraConfigJson further configuration as JSON text, or null.
 */
class UrlConfig(
    val id: String,
    val domain: String,
    val language: String,
    val appName: String,
    val forceRegulation: String? = null,
    val noHash: Boolean = false,
    val timeoutMillis: Long = 10_000L,
    val extraConfigJson: String? = null,
) {
    override fun toString(): String =
        "UrlConfig(id=$id, domain=$domain, language=$language, appName=$appName, " +
            "forceRegulation=$forceRegulation, noHash=$noHash, timeoutMillis=$timeoutMillis, " +
            "extraConfigJson=$extraConfigJson)"
}
