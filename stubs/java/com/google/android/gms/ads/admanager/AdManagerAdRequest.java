// Stand-in for the Google Mobile Ads SDK class of the same name: plain, for running the SDK under Robolectric.
package com.google.android.gms.ads.admanager;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Custom targeting and network extras of one ad request. A request whose targeting carries the
 * auction's bid keys (any key starting with "hb_") stands for one that GAM answers with the
 * SDK's own creative, which announces itself with the "mvAdLoaded" app event.
 */
public final class AdManagerAdRequest {
    /**
     * Test hook: base of the tracking URLs sent with the "mvAdLoaded" app event, as
     * trackingBaseUrl + "/imp" and trackingBaseUrl + "/click". When null the event data is "{}".
     */
    public static String trackingBaseUrl = null;

    private final Map<String, String> customTargeting;
    private final Map<Class<?>, Bundle> networkExtras;

    private AdManagerAdRequest(Builder builder) {
        customTargeting = new LinkedHashMap<>(builder.customTargeting);
        networkExtras = new HashMap<>(builder.networkExtras);
    }

    /** A copy of the custom targeting, one String value per key. */
    public Bundle getCustomTargeting() {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> entry : customTargeting.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        return bundle;
    }

    /** The extras added for this adapter class, or null. */
    public Bundle getNetworkExtrasBundle(Class<?> adapterClass) {
        return networkExtras.get(adapterClass);
    }

    /** True when any custom targeting key starts with "hb_". */
    public boolean hasBidTargeting() {
        for (String key : customTargeting.keySet()) {
            if (key.startsWith("hb_")) {
                return true;
            }
        }
        return false;
    }

    /** Data of the "mvAdLoaded" app event: the two tracking URLs, or "{}" without a base URL. */
    String mvAdLoadedEventData() {
        JSONObject json = new JSONObject();
        String base = trackingBaseUrl;
        if (base != null) {
            try {
                json.put("gam_imp_url", base + "/imp");
                json.put("gam_click_url", base + "/click");
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return json.toString();
    }

    public static final class Builder {
        private final Map<String, String> customTargeting = new LinkedHashMap<>();
        private final Map<Class<?>, Bundle> networkExtras = new HashMap<>();

        public Builder() {
        }

        /** A later value for the same key replaces the earlier one. */
        public Builder addCustomTargeting(String key, String value) {
            customTargeting.put(key, value);
            return this;
        }

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            this.networkExtras.put(adapterClass, networkExtras);
            return this;
        }

        public AdManagerAdRequest build() {
            return new AdManagerAdRequest(this);
        }
    }
}
