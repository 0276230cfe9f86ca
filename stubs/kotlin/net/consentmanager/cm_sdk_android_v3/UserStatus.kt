// Stand-in for the consentmanager CMP library (net.consentmanager.cm_sdk_android_v3): a plain
// implementation that runs the SDK's consent code under Robolectric. Not the vendor's code.
package net.consentmanager.cm_sdk_android_v3

/** Whether the user has made a choice in the consent layer. */
enum class UserChoiceStatus {
    CHOICE_EXISTS,
    CHOICE_DOESNT_EXIST,
}

/** The user's answer for one purpose. */
enum class ConsentStatus {
    CONSENT_ACCEPTED,
    CONSENT_DENIED,
    NO_CHOICE,
}

/**
 * What [CMPManager.getUserStatus] reports.
 *
 * @property purposes purpose id to status; the stand-in has one purpose, `"c1"`, and an empty map
 *   while no choice is stored.
 */
data class UserConsentStatus(
    val hasUserChoice: UserChoiceStatus,
    val purposes: Map<String, ConsentStatus>,
)
