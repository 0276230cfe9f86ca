/*
 * Builds the ad network loaders for banner, interstitial and rewarded ads on demand. All three use
 * one configuration and one lazily made GamAdRequestBuilder that reads consent from the
 * ConsentStore. The first loader requested creates the shared request builder, and later loaders
 * reuse it.
 */
package app.consent.jobs;

import ads.gam.GamAdHandler;
import ads.gam.GamInterstitialLoader;
import ads.gam.GamRewardedLoader;
import app.config.Configuration;
import app.consent.ConsentStore;
import app.consent.model.ConsentSource;
import gam.adapter.GamAdRequestBuilder;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class NetworkModule {
    /**
     * A raw Lazy, so each reader casts its value to GamAdRequestBuilder.
     */
    public final Lazy networkClient;
    public final Lazy<GamAdHandler> bannerLoader;
    public final Lazy<GamInterstitialLoader> interstitialLoader;
    public final Lazy<GamRewardedLoader> rewardLoader;

    public NetworkModule(Configuration config, ConsentStore consentStore) {
        this.networkClient = LazyKt.lazy(() -> createNetworkClient(consentStore));
        this.bannerLoader = LazyKt.lazy(() -> createBannerLoader(config, this));
        this.interstitialLoader = LazyKt.lazy(() -> createInterstitialLoader(config, this));
        this.rewardLoader = LazyKt.lazy(() -> createRewardLoader(config, this));
    }

    /**
     * The store is passed in only as a ConsentSource, so the builder sees just that interface.
     */
    public static GamAdRequestBuilder createNetworkClient(ConsentSource consentSource) {
        return new GamAdRequestBuilder(consentSource);
    }

    public static GamAdHandler createBannerLoader(Configuration config, NetworkModule networkModule) {
        return new GamAdHandler(config, (GamAdRequestBuilder) networkModule.networkClient.getValue());
    }

    public static GamInterstitialLoader createInterstitialLoader(Configuration config, NetworkModule networkModule) {
        return new GamInterstitialLoader(config, (GamAdRequestBuilder) networkModule.networkClient.getValue());
    }

    public static GamRewardedLoader createRewardLoader(Configuration config, NetworkModule networkModule) {
        return new GamRewardedLoader(config, (GamAdRequestBuilder) networkModule.networkClient.getValue());
    }
}
