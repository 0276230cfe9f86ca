/*
 * Cancels the given coroutine scope when the observed lifecycle is destroyed, then stops
 * observing.
 */
package app.log

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

class CoroutineScopeCanceller(val scope: CoroutineScope) : DefaultLifecycleObserver {
  override fun onDestroy(owner: LifecycleOwner) {
    scope.cancel()
    // Unregisters so this observer is not kept afterwards.
    owner.lifecycle.removeObserver(this)
  }
}
