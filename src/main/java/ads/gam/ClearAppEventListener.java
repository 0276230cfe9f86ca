/*
 * Detaches the app event listener from its AdManagerAdView when invoked, so later app events from
 * that view no longer reach the old listener.
 */
package ads.gam;

import com.google.android.gms.ads.admanager.AdManagerAdView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ClearAppEventListener implements Function0<Unit> {
    public final AdManagerAdView adView;

    public ClearAppEventListener(AdManagerAdView adView) {
        this.adView = adView;
    }

    @Override public Unit invoke() {
        adView.setAppEventListener(null);
        return Unit.INSTANCE;
    }
}
