/*
 * Cancellation handler for interstitial loads that stops the controller's timeout scope, if any,
 * and then runs the cleanup callback; the cause is ignored.
 */
package ads.gam

import kotlinx.coroutines.cancel

class CancelInterstitialLoad(
    private val controller: GamAdController,
    private val onCancel: () -> Unit
) : (Throwable?) -> Unit {

    override fun invoke(cause: Throwable?) {
        controller.scope?.cancel()
        onCancel()
    }
}
