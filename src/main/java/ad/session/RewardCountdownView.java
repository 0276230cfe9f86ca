/*
 * Shows a full-screen reward dialog with a countdown pinned to the top-end corner, blocking close
 * until the countdown completes. The constructor registers the countdown as a friendly obstruction
 * beside the superclass touch targets and keeps it hidden. show starts a timer lasting the video's
 * skip offset or full duration, and startAutoHide starts a fixed 5-second timer that ends in
 * hideCountdown. Both cancel any running timer first. hideCountdown reveals the close button, and
 * onCloseRequested closes only once that button is visible. dismiss stops the timer and drops the
 * callback so nothing fires after the dialog is gone.
 */
package ad.session;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import ad.core.ComponentType;
import ad.core.FriendlyObstruction;

import app.ad.model.Ad;
import app.ad.model.VideoCreative;

import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;

import ui.fullscreen.FullScreenDialog;

/** Reward view that shows a countdown before allowing the close. */
public final class RewardCountdownView extends FullScreenDialog {
    public final Function0<Unit> listener;
    public final Ad ad;
    public final CountdownView countdownView;

    /**
     * Superclass touch targets plus the countdown obstruction, built once in the constructor.
     */
    public final List allViews;

    public RewardCountdownView(@NonNull Activity activity,
                               Ad ad,
                               Function0<Unit> onClose,
                               Function0<Unit> listener) {
        super(activity, onClose);
        this.ad = ad;
        this.listener = listener;

        countdownView = new CountdownView(activity);

        List touchables = buildTouchTargets();
        countdownView.setVisibility(View.GONE);

        allViews = CollectionsKt.plus(
                touchables,
                new FriendlyObstruction(countdownView, ComponentType.OTHER, "Reward countdown")
        );

        binding.overlayView.setVisibility(View.VISIBLE);

        // 8 dp in pixels, used for the top and end margins; at density 3.0 this is 24 px.
        int margin = (int) (8 * binding.rootLayout.getResources().getDisplayMetrics().density);
        FrameLayout.LayoutParams cparams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        );
        cparams.gravity = Gravity.TOP | Gravity.END;
        cparams.setMargins(0, margin, margin, 0);
        binding.rootLayout.addView(countdownView, cparams);
    }

    @Override
    public void show() {
        super.show();

        VideoCreative creative = ad.videoCreative();
        // With no video creative the countdown stays hidden and no timer starts, so the close
        // button is never revealed here.
        if (creative == null) return;

        // A skippable video allows closing at its skip offset; any other video must run its full
        // duration.
        long durationMs = creative.isSkippable() ? creative.skipOffsetMs : creative.durationMs;

        countdownView.setVisibility(View.VISIBLE);

        countdownView.onFinished = new CountdownFinishedFunction(this);
        countdownView.remainingMillis = durationMs;
        CountDownTimer timer = countdownView.timer;
        // Cancelling first keeps two timers from updating the same view and firing two finish
        // callbacks.
        if (timer != null) timer.cancel();
        countdownView.timer = new RewardCountdownTimer(durationMs, countdownView).start();
    }

    public void startAutoHide() {
        // The listener runs before the 5-second countdown starts, not when it ends.
        listener.invoke();

        countdownView.setVisibility(View.VISIBLE);
        long autoHideMs = 5_000;
        countdownView.onFinished = () -> {
            hideCountdown();
            return Unit.INSTANCE;
        };
        countdownView.remainingMillis = autoHideMs;
        CountDownTimer timer = countdownView.timer;
        if (timer != null) timer.cancel();
        countdownView.timer = new RewardCountdownTimer(autoHideMs, countdownView).start();
    }

    @Override
    public void dismiss() {
        CountDownTimer timer = countdownView.timer;
        if (timer != null) timer.cancel();
        // Clearing both the timer and the callback means a late finish cannot reach a dismissed
        // dialog.
        countdownView.timer = null;
        countdownView.onFinished = null;
        super.dismiss();
    }

    public void hideCountdown() {
        CountDownTimer timer = countdownView.timer;
        if (timer != null) timer.cancel();
        countdownView.timer = null;
        countdownView.onFinished = null;
        // The countdown is hidden while the completion view and close button are shown, which
        // unlocks onCloseRequested.
        countdownView.setVisibility(View.GONE);

        binding.completionView.setVisibility(View.VISIBLE);
        binding.closeButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCloseRequested() {
        // Close requests made while the close button is hidden are ignored.
        if (binding.closeButton.getVisibility() == View.VISIBLE) {
            onClose.invoke();
        }
    }
}
