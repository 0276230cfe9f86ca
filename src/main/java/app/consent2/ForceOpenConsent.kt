/*
 * Mirrors CheckAndOpenConsent but runs the CMP's forceOpen, passing its result and a force-open
 * failure message to onCheckResult.
 */
package app.consent2

import android.app.Activity

internal class ForceOpenConsent(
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
            manager.onCheckResult(cmp.forceOpen(), "Force open consent layer failed", callback)
        }
    }
}
