/*
 * Immutable settings object that gathers site identity, consent, Optable, S2S, keyword, offering,
 * request model, blocking, seller and GAM values. Nested types hold the grouped parts, and as a
 * data class it provides value equality and copy().
 */
package app.config

/**
 * Only cattax and s2sVersion are nullable here, so every other field must be supplied at
 * construction.
 */
data class Configuration(
    val slug: String,
    val title: String,
    val domain: String,
    val storeUrl: String,
    val bundle: String,
    val cattax: Int?,
    val category: Category,
    val categories: List<Category>,
    val privacyPolicyLink: String,

    val floor: Double,
    val cmDomain: String,
    val cmCmpCodeId: String,
    val cmCmpEnabled: Boolean,
    val cmCmpConsentMode: Boolean,

    val optableTenant: String,
    val optableOrigin: String,
    val optableHost: String,

    val s2sSrc: String,
    val s2sStagingSrc: String,
    val s2sVersion: String?,
    val s2sBetas: List<S2sBeta>,

    val keywordSrc: String,
    val uamCode: String,
    val offering: Offering,

    val requestModel: RequestModel,

    val aDomainBlocks: List<String>,
    val inventoryPartnerDomain: String,
    val sellerId: String,
    val iabOptouts: List<String>,
    val omSdkJsUrl: String,
    val mraidJsUrl: String,
    val auctionTimeout: Int,
    val mitUrl: String,
    val gam: GamConfig,
)
