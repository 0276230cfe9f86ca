/*
 * Only didReceiveConsent changes any state. The show, close and error callbacks only log, and the
 * consent string and its map are not read here.
 */
package app.consent2

import app.log.Logger
import net.consentmanager.cm_sdk_android_v3.CMPManagerDelegate

/** Hears the consent platform: a received choice marks the consent flow as completed. */
internal class ConsentDelegate(private val manager: ConsentManagerWrapper) : CMPManagerDelegate {
    override fun didShowConsentLayer() {
        Logger.debug { "Consent layer shown" }
    }

    override fun didCloseConsentLayer() {
        Logger.debug { "Consent layer closed" }
    }

    override fun didReceiveConsent(consent: String, jsonObject: Map<String, Any>) {
        // Repeated deliveries just set completed to true again.
        manager.consentStore.updateCompleted(true)
    }

    override fun didReceiveError(error: String) {
        Logger.error(throwable = null) { "Consent layer error: $error" }
    }
}
