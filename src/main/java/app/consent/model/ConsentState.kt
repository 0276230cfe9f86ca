package app.consent.model

data class ConsentState(
    val hasSignals: Boolean,
    val subjectToGdpr: Int?,
    val tcfPurposes: String?,
    val tcfString: String?,
    val uspString: String?,
    val gppVersion: Double?,
    val gppSections: List<Int>,
    val gppHdr: String?,
    val gppSids: List<Int>,
    val cmpExpected: Boolean,
    val purposesAccess: Boolean?,
    val filters: ConsentFilters,
) {
  fun allowsDeviceAccess(): Boolean {
    // While a consent manager is expected but unsettled, this reports false.
    if (cmpExpected && !hasSignals) return false

    val purposeOne = tcfPurposes?.getOrNull(0)
    // An empty string or any character but '0' or '1' counts as absent.
    val purposeOneTrue = if (purposeOne == '1') true else if (purposeOne == '0') false else null

    // Passes this step if:
    // (a) purpose one is true, OR
    // (b) purpose one is absent AND gdprApplies is absent or 0
    val gdprAllows =
        purposeOneTrue == true ||
            (purposeOneTrue == null && (subjectToGdpr == null || subjectToGdpr == 0))

    if (!gdprAllows) return false

    // The third character of the US privacy string carries the opt-out flag
    val usStatus =
        when (uspString?.getOrNull(2)) {
          'Y', 'y' -> UsPrivacyStatus.OPTED_OUT
          'N', 'n' -> UsPrivacyStatus.ALLOWED
          else -> UsPrivacyStatus.UNKNOWN
        }
    val usOptedOut: Boolean? =
        when (usStatus) {
          UsPrivacyStatus.OPTED_OUT -> true
          else ->
              when {
                filters.usGppOptOut == true || filters.usSaleSharingOptOut == true -> true
                // Both flags missing leaves the status unknown, treated below as not opted out.
                filters.usGppOptOut == null && filters.usSaleSharingOptOut == null -> null
                else -> false
              }
        }

    // True only when no opt-out is known.
    return !(usOptedOut ?: false)
  }
}
