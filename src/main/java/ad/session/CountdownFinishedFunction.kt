/*
 * Handles the end of a reward countdown by classifying the countdown view's remaining millis.
 * While the view is still counting, it cancels and drops the timer, clears onFinished and hides
 * the view. Once the countdown has finished, it hides the countdown and calls the dialog's
 * listener.
 */
package ad.session

import ad.countdown.CountdownStates
import android.view.View

class CountdownFinishedFunction(private val dialog: RewardCountdownView) : () -> Unit {

    override fun invoke() {
        when (val countdown = CountdownStates.of(dialog.countdownView.remainingMillis)) {
            is CountdownStates.CountingState -> dialog.countdownView.apply {
                timer?.cancel()
                timer = null
                onFinished = null
                visibility = View.GONE
            }
            is CountdownStates.FinishedState -> {
                dialog.hideCountdown()
                dialog.listener()
            }
        }
    }
}
