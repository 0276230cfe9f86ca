/*
 * Holds the countdown layout's root frame and the text view that shows the countdown number, both
 * set once in the constructor.
 */
package databinding;

import android.widget.FrameLayout;
import android.widget.TextView;

/** Views of the view_reward_countdown layout. */
public final class CountdownViewBinding {
    public final FrameLayout root;
    public final TextView countdownText;

    public CountdownViewBinding(FrameLayout root, TextView countdownText) {
        this.root = root;
        this.countdownText = countdownText;
    }
}
