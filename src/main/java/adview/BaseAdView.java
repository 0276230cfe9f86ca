/*
 * Sets up an ad view's session around an adapter. The constructor stores the adapter, auction
 * state and coroutine scope, creates a viewability tracker, builds an EventSender that shares that
 * tracker, and registers itself with the adapter as listener and session owner. If a tracker
 * exists, a WebView ad starts a web session; any other view starts a native session from the
 * current auction result. Teardown is deferred through scheduleDestroy onto the main thread.
 */
package adview;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import events.AdEvents;

import kotlinx.coroutines.CoroutineScope;

import bids.AuctionResult;
import bids.AuctionState;

import viewability.ViewabilityTracker;
import viewability.ViewabilityTrackerFactory;

public abstract class BaseAdView implements AdSessionCallbacks {

    public final AdAdapter adView;
    public final AuctionState adModel;
    public final CoroutineScope scope;
    public final ViewabilityTracker viewabilityTracker;
    public final EventSender eventSender;

    public BaseAdView(
        AdAdapter adView,
        AuctionState adModel,
        CoroutineScope scope,
        String placementId,
        String eventEndpoint,
        String configAccessToken,
        AdEvents adEventSink
    ) {
        super();

        this.adView = adView;
        this.adModel = adModel;
        this.scope = scope;

        // The factory's result is null-checked below, so every tracking step is skipped when no
        // tracker is returned; EventSender still receives the same, possibly null, instance.
        ViewabilityTracker tracker = ViewabilityTrackerFactory.create();
        this.viewabilityTracker = tracker;

        this.eventSender = new EventSender(
            adModel,
            scope,
            tracker,
            eventEndpoint,
            configAccessToken,
            adEventSink
        );

        adView.setListener(this);
        adView.setAdSessionOwner(this);

        if (tracker != null) {
            View adViewInstance = adView.getAdView();
            if (adViewInstance instanceof WebView) {
                WebView webView = (WebView) adViewInstance;
                tracker.initWebSession(webView);
                tracker.registerAdView(webView);
                tracker.start();
                tracker.signalLoaded();
                // Returning here means the WebView path never calls onAdReady from the
                // constructor.
                return;
            }

            AuctionResult result = adModel.currentResult();
            // With no current auction result, the native session is not started at all.
            if (result != null) {
                tracker.initNativeSession(result.resources, placementId);
                tracker.registerAdView(adViewInstance);
                tracker.start();
                // Integer division truncates, so a skipOffsetMs of 5999 is sent as 5 seconds.
                tracker.signalVideoLoaded(result.isSkippable(), result.skipOffsetMs / 1000L);
                // This runs inside the base constructor, before any subclass constructor body
                // assigns its fields.
                onAdReady();
            }
        }
    }

    /**
     * Empty hook that subclasses can override; the constructor calls it only on the native path.
     */
    public void onAdReady() {
    }

    public final void scheduleDestroy() {
        // Posts to the main looper, so the adapter is destroyed on the UI thread about one second
        // later, whatever thread calls this.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public final void run() {
                destroyAdView(BaseAdView.this);
            }
        }, 1000L);
    }

    public static final void destroyAdView(BaseAdView view) {
        view.adView.destroy();
    }
}
