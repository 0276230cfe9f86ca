/*
 * Starts coroutines in the given scope without awaiting any of them: one per vendor provider, one
 * session update, and one that writes the config under the coordinator's key.
 */
package belmetro

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import ads.auction.SessionUpdateLambda

class LaunchAllLambda(private val scope: CoroutineScope, private val coordinator: SyncCoordinator) {
    operator fun invoke(): Job {
        coordinator.vendors.forEach { vendorProvider ->
            scope.launch { VendorLaunchLambda(vendorProvider, coordinator)() }
        }

        scope.launch {
            val session = coordinator.session.value
            val first = coordinator.config().D
            val second = coordinator.config().E
            coroutineScope { SessionUpdateLambda(session, first, second)() }
        }

        // Only the write job is returned, so cancelling it does not cancel the vendor or session
        // coroutines.
        return scope.launch {
            coordinator.writer.value.write(coordinator.key, coordinator.config())
        }
    }
}
