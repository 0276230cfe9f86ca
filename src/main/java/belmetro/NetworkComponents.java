/*
 * Lazily builds three ad fetchers (banner, interstitial and rewarded) from a SyncContext. Each
 * fetcher is created on the first read of its field. All three receive the single
 * GamRequestFactory held by requestBuilder, which is itself created on first use and then cached.
 */
package belmetro;

import gam.GamRequestFactory;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

import fetchers.BannerFetchers;
import fetchers.InterstitialFetchers;
import fetchers.RewardedFetchers;

import sync.SyncContext;

public final class NetworkComponents {

    public final Lazy requestBuilder;
    public final Lazy adLoader;
    public final Lazy bidLoader;
    public final Lazy sessionLoader;

    public NetworkComponents(final SyncContext ctx) {
        super();

        // Takes no inputs, so a method reference is enough, and it is built only once, when the
        // first fetcher needs it.
        this.requestBuilder = LazyKt.lazy(NetworkComponents::createRequestBuilder);
        this.adLoader = LazyKt.lazy(new Function0() {
            @Override
            public final Object invoke() {
                // The adLoader field holds banner fetchers, despite its name.
                return NetworkComponents.createAdLoader(ctx, NetworkComponents.this);
            }
        });
        this.bidLoader = LazyKt.lazy(new Function0() {
            @Override
            public final Object invoke() {
                // The bidLoader field holds interstitial fetchers.
                return NetworkComponents.createBidLoader(ctx, NetworkComponents.this);
            }
        });
        this.sessionLoader = LazyKt.lazy(new Function0() {
            @Override
            public final Object invoke() {
                // The sessionLoader field holds rewarded fetchers.
                return NetworkComponents.createSessionLoader(ctx, NetworkComponents.this);
            }
        });
    }

    public static final GamRequestFactory createRequestBuilder() {
        return new GamRequestFactory();
    }

    public static final BannerFetchers createAdLoader(SyncContext ctx, NetworkComponents components) {
        return new BannerFetchers(ctx, (GamRequestFactory) components.requestBuilder.getValue());
    }

    public static final InterstitialFetchers createBidLoader(SyncContext ctx, NetworkComponents components) {
        return new InterstitialFetchers(ctx, (GamRequestFactory) components.requestBuilder.getValue());
    }

    public static final RewardedFetchers createSessionLoader(SyncContext ctx, NetworkComponents components) {
        return new RewardedFetchers(ctx, (GamRequestFactory) components.requestBuilder.getValue());
    }
}
