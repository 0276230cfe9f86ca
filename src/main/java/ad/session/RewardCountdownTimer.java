/*
 * Drives a CountdownView, refreshing its seconds text every 100 ms and running its onFinished
 * callback when time runs out.
 */
package ad.session;

import android.os.CountDownTimer;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class RewardCountdownTimer extends CountDownTimer {
    public final CountdownView view;

    public RewardCountdownTimer(long durationMs, CountdownView view) {
        super(durationMs, 100);
        this.view = view;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        view.remainingMillis = millisUntilFinished;
        // Whole seconds plus one, so the text reaches 0 only in onFinish: 4300 ms shows 5, 999 ms
        // shows 1, and exactly 3000 ms shows 4.
        long totalSec = (millisUntilFinished / 1000) + 1;
        view.binding.countdownText.setText(String.valueOf(totalSec));
    }

    @Override
    public void onFinish() {
        view.remainingMillis = 0L;
        view.binding.countdownText.setText("0");
        Function0<Unit> fn = view.onFinished;
        // Read fresh at finish, so a callback cleared by dismiss or hideCountdown is not run.
        if (fn != null) fn.invoke();
    }
}
