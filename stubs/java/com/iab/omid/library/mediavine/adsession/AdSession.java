// Stand-in for the OM SDK (Open Measurement) class of the same name: plain, for running the SDK under Robolectric.
package com.iab.omid.library.mediavine.adsession;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public final class AdSession {
    public final AdSessionConfiguration configuration;
    public final AdSessionContext context;
    public boolean started;
    public boolean finished;
    public View adView;
    public final List<FriendlyObstruction> friendlyObstructions = new ArrayList<>();
    /**
     * Events reported through AdEvents and MediaEvents, in order: the method name, with its
     * arguments in parentheses when it has any, e.g. "impressionOccurred", "start(30.0, 1.0)".
     */
    public final List<String> events = new ArrayList<>();

    private AdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        this.configuration = configuration;
        this.context = context;
    }

    public static AdSession createAdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        return new AdSession(configuration, context);
    }

    public void start() {
        started = true;
    }

    public void finish() {
        finished = true;
    }

    public void registerAdView(View adView) {
        this.adView = adView;
    }

    /** detailedReason may be null. */
    public void addFriendlyObstruction(View view, FriendlyObstructionPurpose purpose, String detailedReason) {
        friendlyObstructions.add(new FriendlyObstruction(view, purpose, detailedReason));
    }

    /** One recorded addFriendlyObstruction call. */
    public static final class FriendlyObstruction {
        public final View view;
        public final FriendlyObstructionPurpose purpose;
        public final String detailedReason;

        public FriendlyObstruction(View view, FriendlyObstructionPurpose purpose, String detailedReason) {
            this.view = view;
            this.purpose = purpose;
            this.detailedReason = detailedReason;
        }
    }
}
