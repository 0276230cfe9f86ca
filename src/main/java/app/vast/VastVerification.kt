/*
 * Plain value holder for a verification script's URL, vendor, framework and parameters.
 */
package app.vast

data class VastVerification(
    @JvmField val vendor: String?,
    @JvmField val jsResourceUrl: String,
    @JvmField val apiFramework: String?,
    @JvmField val verificationParameters: String?
)
