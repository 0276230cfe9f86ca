package gam;

import com.google.android.gms.ads.admanager.AdManagerAdRequest;

import java.util.Map;

import request.AdRequestData;

/**
 * Builds `AdManagerAdRequest` from our request data.
 *
 * Every targeting entry of the request data is added as custom
 * targeting on the request.
 */
public final class GamRequestFactory {

    /**
     * Each customTargeting entry becomes one custom-targeting pair. An empty map yields a request
     * with no custom targeting.
     */
    public static AdManagerAdRequest buildRequest(AdRequestData requestData) {
        AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();

        // The map's keys are unique, so no key is added twice.
        for (Map.Entry<String, String> entry : requestData.customTargeting.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            builder.addCustomTargeting(key, value);
        }

        return builder.build();
    }
}
