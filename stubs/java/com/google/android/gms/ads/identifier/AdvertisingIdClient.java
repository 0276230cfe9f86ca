// Stand-in for Google Play services' AdvertisingIdClient (play-services-ads-identifier): plain, for running the SDK under Robolectric.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public final class AdvertisingIdClient {
    // One advertising id per process, with ad tracking not limited.
    private static final Info INFO = new Info(UUID.randomUUID().toString(), false);

    private AdvertisingIdClient() {
    }

    /** Blocking; must not be called on the main thread. */
    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        // Play services throws IllegalStateException on the main thread; this stub returns the
        // same info on any thread.
        return INFO;
    }

    public static final class Info {
        private final String id;
        private final boolean limitAdTracking;

        public Info(String id, boolean limitAdTracking) {
            this.id = id;
            this.limitAdTracking = limitAdTracking;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTracking;
        }
    }
}
