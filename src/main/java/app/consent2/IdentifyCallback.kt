/*
 * Turns Optable's listener-based identify call into a suspending call: OptableManager.identify
 * waits on the continuation this listener holds and gets it back once.
 */
package app.consent2

import co.optable.sdk.OptableResult
import co.optable.sdk.OptableResultListener
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/** Resumes the waiting identify call with Optable's answer. */
internal class IdentifyCallback(
    private val cont: CancellableContinuation<OptableResult>
) : OptableResultListener {
    override fun onComplete(result: OptableResult) {
        // Skips a continuation that was cancelled or already resumed, since a second resume would
        // throw.
        if (cont.isActive) cont.resume(result)
    }
}
