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
 * @property jsonConfig further configuration as JSON text, or null.
 * @property forceRegulation a regulation to apply instead of the user's jurisdiction (testing only),
 *   or null to let the CMP decide.
 */
class UrlConfig(
    val id: String,
    val domain: String,
    val language: String,
    val appName: String,
    val jsonConfig: String? = null,
    val noHash: Boolean = false,
    val timeoutMillis: Long = 10_000L,
    val forceRegulation: String? = null,
) {
    override fun toString(): String =
        "UrlConfig(id=$id, domain=$domain, language=$language, appName=$appName, " +
            "jsonConfig=$jsonConfig, noHash=$noHash, timeoutMillis=$timeoutMillis, " +
            "forceRegulation=$forceRegulation)"
}
