// Stand-in for the consentmanager CMP library (net.consentmanager.cm_sdk_android_v3): a plain
// implementation that runs the SDK's consent code under Robolectric. Not the vendor's code.
package net.consentmanager.cm_sdk_android_v3

/** Hears what the consent layer does. [CMPManager] calls these on the main thread. */
interface CMPManagerDelegate {
    /** The consent layer is on screen. */
    fun didShowConsentLayer()

    /** The consent layer was closed. */
    fun didCloseConsentLayer()

    /** The user made a choice: [consent] is the stored consent string, [jsonObject] its details. */
    fun didReceiveConsent(consent: String, jsonObject: Map<String, Any>)

    /** The consent layer could not be shown or completed. */
    fun didReceiveError(error: String)
}
