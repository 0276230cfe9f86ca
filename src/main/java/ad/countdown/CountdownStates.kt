/*
 * Maps the time left on a reward countdown to one of two singleton states.
 */
package ad.countdown

/** State of a reward countdown: still counting, or finished. */
sealed class CountdownStates {
    object CountingState : CountdownStates()

    object FinishedState : CountdownStates()

    /**
     * Zero or negative time counts as finished: of(1) gives CountingState, while of(0) and of(-5)
     * give FinishedState.
     */
    companion object {
        /** The state of a countdown with [remainingMillis] left. */
        fun of(remainingMillis: Long): CountdownStates =
            if (remainingMillis > 0) CountingState else FinishedState
    }
}
