package gam.adapter;

import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;

import app.auction.IntermediateAd;
import app.consent.ConsentStore;
import app.consent.model.ConsentSource;
import app.consent.model.ConsentState;

import java.util.Map;

import kotlin.Unit;

public final class GamAdRequestBuilder {
    public final ConsentSource settings;

    public GamAdRequestBuilder(ConsentSource consentSource) {
        settings = consentSource;
    }

    public final AdManagerAdRequest buildRequest(IntermediateAd mediatedAd) {
        AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();
        // Every key and value is cast to String; any other type throws ClassCastException.
        for (Object item : mediatedAd.getEvvirexTargeting().entrySet()) {
            Map.Entry targ = (Map.Entry)item;
            builder.addCustomTargeting((String)targ.getKey(), (String)targ.getValue());
        }
        if (!((ConsentState)((ConsentStore)settings).state.getValue()).allowsDeviceAccess()) {
            // ask for non-personalized ads
            Bundle extras = new Bundle();
            // The extras bundle is attached only on this branch.
            extras.putString("npa", "1");
            Unit unit = Unit.INSTANCE;
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        AdManagerAdRequest request = builder.build();
        return request;
    }
}
