package app.consent2

import kotlinx.coroutines.sync.withLock

private suspend fun TargetingManager.lockedRefresh() {
    // The mutex serializes callers, so the emptiness check and the load run as one step.
    mutex.withLock {
        // Reloads when either list is empty, not only when both are.
        if (segments.isEmpty() || eids.isEmpty()) {
            loadTargeting()
        }
    }
}
