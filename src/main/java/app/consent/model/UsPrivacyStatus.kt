/*
 * With three values, callers must handle UNKNOWN apart from ALLOWED and OPTED_OUT.
 */
package app.consent.model

/** The opt-out flag of a US privacy string. */
enum class UsPrivacyStatus {
    OPTED_OUT,
    ALLOWED,
    UNKNOWN,
}
