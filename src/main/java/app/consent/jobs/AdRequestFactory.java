/*
 * Creates the MRAID pieces for ad web views: an MraidEnvScript, built lazily from app config and
 * ad ID info, and a MraidBridgeFactory that gives each AdWebView its own MraidBridge. Each bridge
 * gets new MraidState and JsExecutor objects. Device info, event tracker, location finder and
 * redirect fetcher come from fields and are shared by all bridges.
 */
package app.consent.jobs;

import ad.mraid.MraidBridge;
import ad.mraid.MraidBridgeFactory;
import app.consent.AdIdInfo;
import app.device.DeviceCapabilities;
import app.dispatch.RedirectFetcher;
import app.config.AppConfig;
import location.LastLocationFinder;
import app.mraid.MraidEnvScript;
import app.mraid.MraidState;
import app.mraid.PlacementType;
import app.mraid2.JsExecutor;
import app.device.ConfigSource;
import webview.AdWebView;

import android.content.Context;

import java.lang.ref.WeakReference;

import kotlin.Lazy;
import kotlin.LazyKt;

import kotlinx.coroutines.CoroutineScope;

public final class AdRequestFactory {
    public final AppConfig adConfig;
    public final AdIdInfo adIdInfo;
    public final ConfigSource deviceInfo;
    public final DeviceCapabilities eventTracker;
    public final LastLocationFinder analytics;
    public final RedirectFetcher metrics;

    public final Lazy<MraidEnvScript> lazyFactory;
    public final MraidBridgeFactory requestFactory;

    public AdRequestFactory(
            AppConfig adConfig,
            AdIdInfo adIdInfo,
            ConfigSource deviceInfo,
            DeviceCapabilities eventTracker,
            LastLocationFinder analytics,
            RedirectFetcher metrics) {
        this.adConfig = adConfig;
        this.adIdInfo = adIdInfo;
        this.deviceInfo = deviceInfo;
        this.eventTracker = eventTracker;
        this.analytics = analytics;
        this.metrics = metrics;

        this.lazyFactory = LazyKt.lazy(() -> createRequestBuilder(this));
        this.requestFactory = (adView, isInterstitial, scope) -> createInterstitialSession(this, adView, isInterstitial, scope);
    }

    public static MraidEnvScript createRequestBuilder(AdRequestFactory requestFactory) {
        return new MraidEnvScript(requestFactory.adConfig, requestFactory.adIdInfo);
    }

    public static MraidBridge createInterstitialSession(
            AdRequestFactory requestFactory,
            AdWebView adView,
            boolean isInterstitial,
            CoroutineScope scope) {
        // Example: true gives INTERSTITIAL and false gives INLINE. Nothing else in the bridge
        // depends on this flag.
        PlacementType placementType = isInterstitial ? PlacementType.INTERSTITIAL : PlacementType.INLINE;

        // A new state object per call, shared only with this bridge's JsExecutor.
        MraidState mraidState = new MraidState();
        // The executor and the bridge each wrap adView in their own WeakReference, so neither
        // keeps the web view reachable.
        JsExecutor executor = new JsExecutor(new WeakReference<>(adView), mraidState);

        // adView must be non-null, because its Context is read directly here.
        Context context = adView.getContext();
        return new MraidBridge(
                context,
                requestFactory.deviceInfo,
                requestFactory.eventTracker,
                requestFactory.analytics,
                placementType,
                new WeakReference<>(adView),
                executor,
                requestFactory.metrics,
                scope
        );
    }
}
