package app.vast

/**
 * Only the script URL is required; vendor, framework and parameters may be absent.
 */
internal data class VastVerification(
    val vendor: String?,
    val jsResourceUrl: String,
    val apiFramework: String?,
    val verificationParameters: String?
)
