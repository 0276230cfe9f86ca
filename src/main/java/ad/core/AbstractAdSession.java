/*
 * Binds an ad container to an ad and, when an OMID session can be created, starts measurement for
 * the container's view. The constructor stores the view, ad and scope, then builds an EventTracker
 * that shares the same possibly-null session and the impression and click URLs. It registers
 * itself as the container's listener and owner before any early return, so events flow even
 * without OMID. A WebView inner view takes the display path. Any other view gets a video session
 * only when the ad has a video creative. scheduleDestroy defers the container's destruction to the
 * main looper.
 */
package ad.core;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import app.ad.model.Ad;
import app.ad.model.VideoCreative;
import impression.ImpressionTracker;
import kotlinx.coroutines.CoroutineScope;
import omid.OmidHelper;
import omid.OmidSession;

public abstract class AbstractAdSession implements AdSessionOwner {
    public final Ad ad;
    public final OmidSession omidSession;
    public final EventTracker eventTracker;
    public final CoroutineScope scope;
    public final AdContainer view;

    public AbstractAdSession(
            AdContainer view,
            Ad ad,
            CoroutineScope scope,
            String omidScript,
            String impressionUrl,
            String clickUrl,
            ImpressionTracker impressionTracker
    ) {
        this.view = view;
        this.ad = ad;
        this.scope = scope;
        // May be null, and then no measurement session is started below.
        OmidSession session = OmidHelper.createOrNull();
        this.omidSession = session;
        this.eventTracker = new EventTracker(ad, scope, session, impressionUrl, clickUrl, impressionTracker);
        view.setListener(this);
        view.setAdSessionOwner(this);
        if (session == null) return;
        View innerView = view.getAdView();
        if (innerView instanceof WebView) {
            session.initDisplaySession((WebView) innerView);
            session.registerAdView(innerView);
            session.startSession();
            session.notifyLoaded();
            return;
        }
        VideoCreative videoCreative = ad.videoCreative();
        if (videoCreative == null) return;
        session.initVideoSession(videoCreative.verifications, omidScript);
        session.registerAdView(innerView);
        // The session starts before load is reported, and integer division truncates the offset:
        // 5500 ms becomes 5 seconds.
        session.startSession();
        // skip offset is kept in milliseconds, the session expects seconds
        session.notifyVideoLoaded(videoCreative.isSkippable(), videoCreative.skipOffsetMs / 1000L);
        this.onSessionStarted();
    }

    /**
     * Empty hook for subclasses. It runs only at the end of the video branch of the superclass
     * constructor, before any subclass constructor body.
     */
    public void onSessionStarted() {
    }

    public static final void destroyView(AbstractAdSession adSession) {
        adSession.view.destroy();
    }

    // destroys the container one second later on the main thread
    public final void scheduleDestroy() {
        new Handler(Looper.getMainLooper()).postDelayed(() -> AbstractAdSession.destroyView(this), 1000L);
    }
}
