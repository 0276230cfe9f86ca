/*
 * Runs the CMP's checkAndOpen on the given activity and passes its result, a fixed failure message
 * and the callback to onCheckResult.
 */
package app.consent2

import android.app.Activity

internal class CheckAndOpenConsent(
    private val manager: ConsentManagerWrapper,
    private val callback: (Boolean) -> Unit,
    private val activity: Activity,
) {
    suspend operator fun invoke() {
        // Read once, so the null check and the call use the same manager.
        val cmp = manager.cmpManager
        // Without a prior initialize there is no manager, so the caller gets false.
        if (cmp == null) {
            callback(false)
        } else {
            // The activity is set before the call that may show the layer.
            cmp.activity = activity
            manager.onCheckResult(cmp.checkAndOpen(), "Check and open consent layer failed", callback)
        }
    }
}
