package app.consent2

import kotlinx.coroutines.delay

private suspend fun TargetingManager.resetTargeting() {
    // Waits 300 ms, then clears both lists before awaitTargeting runs.
    delay(300)
    sdk?.targetingClearCache()
    segments = emptyList()
    eids = emptyList()
    awaitTargeting()
}
