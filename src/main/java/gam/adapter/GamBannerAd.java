/*
 * Wraps an Ad Manager banner view as a container host. The same view is returned as the container,
 * and pause, resume and destroy are forwarded to it. The GamBannerListener installed at
 * construction relays SDK callbacks to whichever AdEventListener is bound at that moment. destroy
 * clears the listener before destroying the view, so any later callback finds no listener.
 */
package gam.adapter;

import android.view.View;

import app.ads.session.ContainerRewardHost;
import impression.ImpressionTracker;
import ads.AdEventListener;

import com.google.android.gms.ads.admanager.AdManagerAdView;

public final class GamBannerAd implements ContainerRewardHost {
    public final AdManagerAdView adView;
    public final AdManagerAdView container;
    public AdEventListener listener;
    public final ImpressionTracker impressionTracker;

    public GamBannerAd(AdManagerAdView adView, ImpressionTracker impressionTracker) {
        this.adView = adView;
        this.impressionTracker = impressionTracker;

        container = adView;
        adView.setAdListener(new GamBannerListener(this));
    }

    @Override
    public View getContainer() {
        return container;
    }

    @Override
    public void bindListener(AdEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPause() {
        adView.pause();
    }

    @Override
    public void onResume() {
        adView.resume();
    }

    @Override
    public void destroy() {
        listener = null;
        adView.destroy();
    }
}
