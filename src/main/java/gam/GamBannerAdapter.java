package gam;

import android.view.View;

import events.AdEvents;

import com.google.android.gms.ads.admanager.AdManagerAdView;

import callbacks.AdEventCallbacks;

import banner.BannerAdapter;

/**
 * Adapts a Google Ad Manager banner view to the SDK's banner interface.
 *
 * The wrapped [AdManagerAdView] is itself returned as the container.
 */
public final class GamBannerAdapter implements BannerAdapter {

    public final AdManagerAdView adView;
    public final AdEvents callbacks;
    /**
     * Refers to the same object as adView, so getContainer hands out the ad view itself.
     */
    public final AdManagerAdView container;
    public AdEventCallbacks loadCallback;

    public GamBannerAdapter(AdManagerAdView adManagerAdView, AdEvents eventSender) {
        super();

        this.adView = adManagerAdView;
        this.callbacks = eventSender;
        this.container = adManagerAdView;

        // The listener gets this adapter, so events arrive only after the constructor has
        // registered it.
        adManagerAdView.setAdListener(new GamBannerListener(this));
    }

    @Override
    public final View getContainer() {
        return this.container;
    }

    @Override
    public final void setListener(AdEventCallbacks listener) {
        this.loadCallback = listener;
    }

    @Override
    public final void pause() {
        this.adView.pause();
    }

    @Override
    public final void onResume() {
        this.adView.resume();
    }

    @Override
    public final void destroy() {
        // Drops the stored callback first, so this adapter holds no reference to it once the view
        // is destroyed.
        this.loadCallback = null;
        this.adView.destroy();
    }
}
