/*
 * Mobile Ads calls these overrides, and each one only relays to GamAdController, so load handling
 * and detaching the app event listener happen in the controller. All four fields are set once at
 * construction and are public, so other code can read them back from this listener.
 */
package ads.gam;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdView;

/**
 * Forwards load results for one ad view to the controller. The clear action is passed along on
 * both paths so the controller can detach the app event listener.
 */
public final class GamBannerAdListener extends AdListener {
    /**
     * Receives every callback, and the listener calls nothing else.
     */
    public final GamAdController host;
    public final AdManagerAdView adView;
    /**
     * Only onGamAdLoaded gets this flag; the failure path never reads it.
     */
    public final boolean appEventsEnabled;
    public final ClearAppEventListener clearAppEventListener;

    public GamBannerAdListener(GamAdController host,
                               AdManagerAdView adView,
                               boolean appEventsEnabled,
                               ClearAppEventListener clearAppEventListener) {
        this.host = host;
        this.adView = adView;
        this.appEventsEnabled = appEventsEnabled;
        this.clearAppEventListener = clearAppEventListener;
    }

    @Override public void onAdLoaded() {
        host.onGamAdLoaded(adView, appEventsEnabled, clearAppEventListener);
    }

    /**
     * The failure path gets no ad view, only the error and the clear action.
     */
    @Override public void onAdFailedToLoad(@NonNull LoadAdError error) {
        host.onGamAdFailed(error, clearAppEventListener);
    }
}
