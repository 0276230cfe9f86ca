/*
 * Shows a reward dialog with its completion view visible from the start. For a single ad whose
 * creative is not a video, show reveals the close button at once; video ads leave it untouched.
 * Other ad types fail in show after the dialog is displayed. Closing works only while the close
 * button is visible.
 */
package ad.session;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;

import app.ad.model.Ad;
import app.ad.model.SingleAd;
import app.ad.model.VideoCreative;
import app.ad.model.VideoWithEndCardAd;

import java.util.List;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import ui.fullscreen.FullScreenDialog;

/** Simple reward view: shows close button immediately for non-video state. */
public final class RewardSimpleView extends FullScreenDialog {
    public final Ad ad;
    public final List allViews;

    public RewardSimpleView(@NonNull Activity activity, Ad ad, Function0<Unit> onClose) {
        super(activity, onClose);
        this.ad = ad;
        allViews = buildTouchTargets();

        binding.overlayView.setVisibility(View.VISIBLE);
        binding.completionView.setVisibility(View.VISIBLE);
    }

    @Override
    public void show() {
        super.show();

        // Only VideoWithEndCardAd and SingleAd are accepted; any other Ad throws after super.show
        // has already run.
        if (!(ad instanceof VideoWithEndCardAd) && !(ad instanceof SingleAd)) {
            throw new NoWhenBranchMatchedException();
        }
        if (ad instanceof VideoWithEndCardAd
                || (ad instanceof SingleAd && ((SingleAd) ad).creative instanceof VideoCreative)) {
            // For video content the close button keeps whatever visibility the superclass gave it.
            return;
        }
        binding.closeButton.setVisibility(View.VISIBLE);
    }

    @Override public void onCloseRequested() {
        if (binding.closeButton.getVisibility() == View.VISIBLE) {
            onClose.invoke();
        }
    }
}
