/*
 * Builds the views and controllers that show HTML and video ads in an Activity, using functional
 * factory fields that create each piece on demand from shared dependencies. A video container gets
 * its end card from interstitialFactory, which asks requestFactory for an AdWebView sized to the
 * creative. Each AdWebView made here carries loaderFactory, which can build an MraidController
 * able to spawn a second, supervised AdWebView. The lambdas read this instance's fields only when
 * invoked, so the constructor's assignment order does not affect them.
 */
package app.consent.jobs;

import ad.core.AdRenderer;
import ad.mraid.MraidBridgeFactory;
import ad.mraid.MraidController;
import ad.mraid.MraidControllerFactory;
import ad.video.view.AbstractVideoAdView;
import ad.video.view.FullscreenVideoRenderer;
import ad.video.view.PlayerFactory;
import ad.video.view.StaticAdRenderer;
import ad.video.view.VideoAdContainerView;
import ad.view.AdContainerView;
import ad.view.AdSessionFactory;
import app.ad.model.HtmlCreative;
import app.ad.model.VideoWithEndCardAd;
import activity.ActivityHost;
import activity.ActivityHostImpl;
import app.device.DeviceCapabilities;
import app.dispatch.RedirectFetcher;
import app.mraid.MraidEnvScript;
import app.device.ConfigSource;
import app.consent2.ScriptLoader;
import webview.AdWebView;
import webview.AdWebViewFactory;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;

import kotlin.Lazy;
import kotlin.LazyKt;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.SupervisorKt;

public final class AdActivityFactory {
    public final Lazy<AdRenderer> lazyActivityFactory;
    public final AdSessionFactory interstitialFactory;
    public final PlayerFactory bannerFactory;
    public final AdWebViewFactory requestFactory;
    public final MraidControllerFactory loaderFactory;
    public final ViewDeps deps;
    public final MraidBridgeFactory session;

    public AdActivityFactory(
            ConfigSource deviceInfo,
            MraidBridgeFactory session,
            DeviceCapabilities analytics,
            RedirectFetcher metrics,
            MraidEnvScript sdkFactory,
            ActivityHostImpl viewPolicy,
            ScriptLoader scripts) {
        this.session = session;

        // Built once, on the first getValue, from the HTML and video factories and the shared
        // ViewDeps.
        this.lazyActivityFactory = LazyKt.lazy(() -> createRouter(this));
        this.interstitialFactory = (activity, isInterstitial, vastAd, scope) -> createActivityAd(this, activity, isInterstitial, vastAd, scope);
        // This ViewDeps instance goes to every video renderer that createAdController makes.
        this.deps = new ViewDeps(metrics, viewPolicy);
        this.bannerFactory = (activity, videoAd, isInterstitial, scope) -> createAdController(this, activity, videoAd, isInterstitial, scope);
        // mraid.js and the OM script are read from the loader each time an AdWebView is made, so
        // a factory built before the scripts finish loading still passes them on.
        this.requestFactory = (activity, isInterstitial, width, height, scope) -> createRequest(deviceInfo, sdkFactory, scripts.getMraidScript(), scripts.getOmidScript(), this, activity, isInterstitial, width, height, scope);
        // Passes constructor arguments captured by the lambda; of these, only session and the
        // ViewDeps pair are also kept in fields.
        this.loaderFactory = (adViewRef, rootRef, isInterstitial, sessionScope) -> createSessionScope(viewPolicy, analytics, deviceInfo, metrics, this, adViewRef, rootRef, isInterstitial, sessionScope);
    }

    public static AdRenderer createRouter(AdActivityFactory routerFactory) {
        return new AdRenderer(routerFactory.interstitialFactory, routerFactory.deps, routerFactory.bannerFactory);
    }

    /**
     * The web view takes its size from the creative's own width and height, so htmlAd must be
     * non-null. The container and its web view share one host Activity and scope.
     */
    public static AdContainerView createActivityAd(AdActivityFactory adActivityFactory, Activity host, boolean isInterstitial, HtmlCreative htmlAd, CoroutineScope sessionScope) {
        AdWebView adWebView = adActivityFactory.requestFactory.create(host, isInterstitial, htmlAd.width, htmlAd.height, sessionScope);
        return new AdContainerView(host, isInterstitial, adWebView, htmlAd);
    }

    public static VideoAdContainerView createAdController(AdActivityFactory adActivityFactory, Activity host, VideoWithEndCardAd ad, boolean isInterstitial, CoroutineScope scope) {
        // The end card is built first as an HTML container, so every video container holds both a
        // renderer and an end card view.
        AdContainerView adContainerView = adActivityFactory.interstitialFactory.createSession(host, isInterstitial, ad.endCard, scope);

        AbstractVideoAdView renderer;
        // Interstitial video uses FullscreenVideoRenderer with its two flags fixed at false and
        // true; inline video uses StaticAdRenderer. Both get the same tracker and policy from
        // ViewDeps.
        if (isInterstitial) {
            renderer = new FullscreenVideoRenderer(host, adActivityFactory.deps.sessionTracker, adActivityFactory.deps.viewPolicy, ad.video, scope, false, true);
        } else {
            renderer = new StaticAdRenderer(host, adActivityFactory.deps.sessionTracker, adActivityFactory.deps.viewPolicy, ad.video, scope);
        }
        return new VideoAdContainerView(host, ad, renderer, adContainerView);
    }

    public static AdWebView createRequest(
            ConfigSource deviceInfo,
            MraidEnvScript sdkFactory,
            String mraidScript,
            String omidScript,
            AdActivityFactory adActivityFactory,
            Activity host,
            boolean isInterstitial,
            int width,
            int height,
            CoroutineScope scope) {
        return new AdWebView(
                host,
                deviceInfo,
                width,
                height,
                sdkFactory,
                mraidScript,
                omidScript,
                adActivityFactory.session,
                adActivityFactory.loaderFactory,
                isInterstitial,
                scope
        );
    }

    public static MraidController createSessionScope(
            ActivityHost viewPolicy,
            DeviceCapabilities analytics,
            ConfigSource deviceInfo,
            RedirectFetcher metrics,
            AdActivityFactory adActivityFactory,
            WeakReference adViewRef,
            WeakReference rootRef,
            boolean isInterstitial,
            CoroutineScope scope) {
        // Either weak reference may already be cleared. A collected web view, or a context that is
        // not an Activity, returns null instead of a controller, so callers must handle null.
        AdWebView adView = (AdWebView) adViewRef.get();
        Context context = adView != null ? adView.getContext() : null;
        Activity activity = context instanceof Activity ? (Activity) context : null;
        if (activity == null) {
            return null;
        }
        // The lambda captures the Activity resolved above, so a web view requested later still
        // gets a host even if adViewRef has been cleared by then.
        return new MraidController(
                adViewRef,
                rootRef,
                viewPolicy,
                isInterstitial,
                analytics,
                deviceInfo,
                metrics,
                sessionScope -> createSupervisedRequest(adActivityFactory, activity, (CoroutineScope) sessionScope),
                scope
        );
    }

    /**
     * The extra view is inline with size 0 by 0 and is flagged two-part before it is returned.
     * Under the usual coroutine rules, cancelling the parent's Job cancels this supervisor and its
     * work, but a failing child does not cancel the parent. If the parent context has no Job, get
     * returns null and the supervisor becomes a root job.
     */
    public static AdWebView createSupervisedRequest(AdActivityFactory loaderFactory, Activity activity, CoroutineScope parentScope) {
        // Runs under a supervisor job that is a child of the parent scope's job
        AdWebView bridge = loaderFactory.requestFactory.create(activity, false, 0, 0,
                CoroutineScopeKt.CoroutineScope(parentScope.getCoroutineContext().plus(SupervisorKt.SupervisorJob((Job) parentScope
                        .getCoroutineContext().get(Job.Key)))));
        bridge.setTwoPart(true);
        return bridge;
    }
}
