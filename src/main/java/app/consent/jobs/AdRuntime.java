/*
 * Holds the dependencies for requesting and resolving ads and builds two services from them
 * lazily, on first access. lazyBridge wraps a BidRequester in an AdRequestParamsBuilder together
 * with the SDK context and consent timeout. The BidRequester is made from the HTTP fetcher,
 * request bundle, configuration, targeting manager and S2S config. lazyRouterFactory pairs a
 * VastParser with a CreativeResolver.
 */
package app.consent.jobs;

import adrequest.AdRequestParamsBuilder;
import adrequest.BidRequester;
import adrequest.S2sConfig;
import app.ad.model.CreativeResolver;
import app.config.Configuration;
import app.consent2.ConsentTimeout;
import app.consent2.OptableManager;
import app.dispatch.HttpFetcher;
import app.request.RequestBundle;
import sdk.context.SdkContext;
import app.vast.VastParser;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class AdRuntime {
    public final Configuration appComponent;
    public final HttpFetcher eventCounter;
    public final RequestBundle adFactory;
    public final OptableManager configProvider;
    public final S2sConfig renderer;
    public final SdkContext storage;
    public final ConsentTimeout scheduler;

    public final Lazy<AdRequestParamsBuilder> lazyBridge;
    public final Lazy<CreativeResolver> lazyRouterFactory;

    public AdRuntime(
            Configuration appComponent,
            HttpFetcher eventCounter,
            RequestBundle adFactory,
            OptableManager configProvider,
            S2sConfig renderer,
            SdkContext storage,
            ConsentTimeout scheduler) {
        this.appComponent = appComponent;
        this.eventCounter = eventCounter;
        this.adFactory = adFactory;
        this.configProvider = configProvider;
        this.renderer = renderer;
        this.storage = storage;
        this.scheduler = scheduler;
        this.lazyBridge = LazyKt.lazy(() -> createBridge(this));
        this.lazyRouterFactory = LazyKt.lazy(() -> createRouterFactory(this));
    }

    /**
     * The BidRequester is created only inside this lazy, so each AdRuntime has one
     * AdRequestParamsBuilder owning one BidRequester.
     */
    public static AdRequestParamsBuilder createBridge(AdRuntime adRuntime) {
        BidRequester bridge = new BidRequester(
                adRuntime.eventCounter,
                adRuntime.adFactory,
                adRuntime.appComponent,
                adRuntime.configProvider,
                adRuntime.renderer
        );
        return new AdRequestParamsBuilder(bridge, adRuntime.storage, adRuntime.scheduler);
    }

    public static CreativeResolver createRouterFactory(AdRuntime adRuntime) {
        // The parser and the resolver use the same HttpFetcher that BidRequester receives.
        VastParser parser = new VastParser(adRuntime.eventCounter);
        return new CreativeResolver(parser, adRuntime.eventCounter);
    }
}
