/*
 * Builds an Ad Manager request for an intermediate ad. Each targeting entry becomes one custom
 * targeting key and value. When the current consent state disallows device access, the request
 * also carries AdMob network extras with npa set to 1. The consent state is read at every build,
 * so a consent change applies to the next request.
 */
package gam.adapter;

import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;

import app.auction.IntermediateAd;
import app.consent.ConsentStore;
import app.consent.model.ConsentSource;

import java.util.Map;

public final class GamAdRequestBuilder {
    public final ConsentSource consentSource;

    public GamAdRequestBuilder(ConsentSource consentSource) {
        this.consentSource = consentSource;
    }

    public final AdManagerAdRequest buildRequest(IntermediateAd ad) {
        AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();
        // Keys and values are cast to String, so the targeting map must hold only strings.
        for (Object item : ad.getEvvirexTargeting().entrySet()) {
            Map.Entry entry = (Map.Entry)item;
            builder.addCustomTargeting((String)entry.getKey(), (String)entry.getValue());
        }
        // consentSource must be a ConsentStore at runtime for this cast.
        if (!((ConsentStore)consentSource).state.getValue().allowsDeviceAccess()) {
            // ask for non-personalized ads
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        return builder.build();
    }
}
