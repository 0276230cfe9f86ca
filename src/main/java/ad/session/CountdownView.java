/*
 * Holds the countdown text of a reward screen, inflated from a layout into this FrameLayout, plus
 * mutable countdown state. RewardCountdownView assigns the timer, onFinished and the starting
 * remainingMillis, and RewardCountdownTimer updates remainingMillis and the text on each tick.
 */
package ad.session;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.evvirex.sdk.R;

import databinding.CountdownViewBinding;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Countdown view inflated from the view_reward_countdown layout. */
public final class CountdownView extends FrameLayout {
    public final CountdownViewBinding binding;

    /**
     * Current timer; callers cancel it before replacing it, so only one timer writes to this view
     * at a time.
     */
    public CountDownTimer timer;
    public Function0<Unit> onFinished;
    public long remainingMillis;

    public CountdownView(Activity activity) {
        super(activity);
        ViewGroup vg = (ViewGroup) LayoutInflater.from(activity)
                .inflate(R.layout.view_reward_countdown, this, false);
        addView(vg);
        int countdownTextId = R.id.countdownText;
        TextView countdownText = ViewBindings.findChildViewById(vg, countdownTextId);
        if (countdownText != null) {
            binding = new CountdownViewBinding((FrameLayout) vg, countdownText);
            return;
        }
        // The required text view is missing from the layout, so construction fails with the
        // resource name in the message.
        String resourceName = vg.getResources().getResourceName(countdownTextId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
