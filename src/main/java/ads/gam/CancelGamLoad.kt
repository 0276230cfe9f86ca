/*
 * Cancellation handler that stops the controller's timeout scope, if one exists, and then runs the
 * cleanup callback; the cause is ignored.
 */
package ads.gam

import kotlinx.coroutines.cancel

class CancelGamLoad(
    private val adController: GamAdController,
    private val onCancel: () -> Unit,
) : (Throwable?) -> Unit {

    override fun invoke(cause: Throwable?) {
        adController.scope?.cancel()
        onCancel()
    }
}
