/*
 * Wraps a loaded Ad Manager interstitial. It attaches a content callback at construction, shows
 * the ad on request and detaches the callback on destroy. The listener set here stays null until
 * setListener is called, and destroy sets it back to null.
 */
package gam;

import android.app.Activity;

import events.AdEvents;

import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;

import callbacks.AdEventCallbacks;

import fullscreen.FullScreenAdapter;

/**
 * Adapts a Google Ad Manager interstitial to the SDK's full-screen interface.
 *
 * The interstitial is shown over the given Activity via [show].
 */
public final class GamInterstitialAdapter implements FullScreenAdapter {

    public final AdManagerInterstitialAd interstitialAd;
    public final AdEvents adEventSink;
    public AdEventCallbacks listener;

    public GamInterstitialAdapter(AdManagerInterstitialAd adManagerInterstitialAd, AdEvents eventSender) {
        super();

        this.interstitialAd = adManagerInterstitialAd;
        this.adEventSink = eventSender;

        // The callback receives this adapter, so it can reach the listener field set later.
        adManagerInterstitialAd.setFullScreenContentCallback(new GamInterstitialCallback(this));
    }

    @Override
    public final void setListener(AdEventCallbacks listener) {
        this.listener = listener;
    }

    @Override
    public final void show(Activity activity) {
        this.interstitialAd.show(activity);
    }

    /**
     * pause and onResume do nothing for this ad type.
     */
    @Override
    public final void pause() {
    }

    @Override
    public final void onResume() {
    }

    @Override
    public final void destroy() {

        this.listener = null;
        // Detaching the callback means no further content events reach this adapter. The ad object
        // itself is not released here.
        this.interstitialAd.setFullScreenContentCallback(null);

    }
}
