package app.player

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * A coroutine-based timer that polls the playback position every 100ms.
 *
 * Each tick reports the current position to [onTick] and fires [onThresholdReached]
 * once when the position first reaches [thresholdMs].
 *
 * @param scope Coroutine scope to launch the tick loop into.
 * @param thresholdMs Playback position at which [onThresholdReached] fires once.
 *   Pass -1L to disable threshold signalling entirely.
 * @param positionProvider Returns the current playback position in ms.
 * @param onThresholdReached Called exactly once when playback first crosses thresholdMs.
 * @param onTick Called on every tick with the current position, clamped to zero.
 */
class ProgressTimer(
    private val scope: CoroutineScope,
    val thresholdMs: Long,
    private val positionProvider: () -> Long,
    val onThresholdReached: () -> Unit,
    private val onTick: (Long) -> Unit
) {
    var thresholdReached = false
    var job: Job? = null
    var paused = false

    /** Starts (or restarts) the 100ms ticker loop. Safe to call multiple times. */
    fun restart() {
        // Cancel the previous loop first so a restart never leaves two loops ticking and calling
        // back twice.
        job?.cancel()
        job = scope.launch {
            while (isActive) {
                // The first tick arrives 100ms after restart, not immediately.
                delay(100)
                // Negative positions from the provider are reported as 0.
                val currentPosition = positionProvider().toLong().coerceAtLeast(0)
                onTick(currentPosition)
                // thresholdReached is never reset, even by restart, so the callback fires at most
                // once per instance. A negative thresholdMs never fires.
                if (!thresholdReached && thresholdMs >= 0 && currentPosition >= thresholdMs) {
                    thresholdReached = true
                    onThresholdReached()
                }
            }
        }
    }
}
