package app.consent.model

internal data class ConsentState(
    val settled: Boolean,
    val gdprApplies: Int?,
    val purposeConsents: String?,
    val tcfString: String?,
    val usPrivacy: String?,
    val gppApiVersion: Double?,
    val gppSections: List<String>,
    val gppString: String?,
    val gppSid: List<Int>,
    val consentManagerExpected: Boolean,
    val usSaleSharingOptOut: Boolean?,
    val usGppOptOut: Boolean?,
) {
  fun isConsentRequired(): Boolean {
    // While a consent manager is expected but unsettled, this reports false.
    if (consentManagerExpected && !settled) return false

    val purposeOne = purposeConsents?.getOrNull(0)
    // An empty string or any character but '0' or '1' counts as absent.
    val purposeOneTrue = if (purposeOne == '1') true else if (purposeOne == '0') false else null

    // Passes this step if:
    // (a) purpose one is true, OR
    // (b) purpose one is absent AND gdprApplies is absent or 0
    val needsConsent =
        purposeOneTrue == true ||
            (purposeOneTrue == null && (gdprApplies == null || gdprApplies == 0))

    if (!needsConsent) return false

    // The third character of the US privacy string carries the opt-out flag
    val usStatus =
        when (usPrivacy?.getOrNull(2)) {
          'Y', 'y' -> UsPrivacyStatus.OPTED_OUT
          'N', 'n' -> UsPrivacyStatus.ALLOWED
          else -> UsPrivacyStatus.UNKNOWN
        }
    val usOptedOut: Boolean? =
        when (usStatus) {
          UsPrivacyStatus.OPTED_OUT -> true
          else ->
              when {
                usGppOptOut == true || usSaleSharingOptOut == true -> true
                // Both flags missing leaves the status unknown, treated below as not opted out.
                usGppOptOut == null && usSaleSharingOptOut == null -> null
                else -> false
              }
        }

    // True only when no opt-out is known.
    return !(usOptedOut ?: false)
  }
}
