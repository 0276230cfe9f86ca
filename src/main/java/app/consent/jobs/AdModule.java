/*
 * Assembles the ad request pipeline as a graph of Kotlin lazy values, each built on its first
 * getValue and then reused, with device, location and consent inputs taken from AppComponent.
 * Reading adCoordinator builds the whole chain. RequestParts is made from the ConsentHolder and
 * device info. AdRequestHolder is made from the config, the request builder, MediaFile, MediaType
 * and SdkStateHolder. A RequestBundle then combines these with the ConsentStore. Because every
 * dependency is read through its Lazy, creation order follows first use rather than the order of
 * assignments, and each object exists once per AdModule.
 */
package app.consent.jobs;

import app.consent.AdIdInfo;
import app.consent.AppSetInfo;
import app.consent.ConsentStore;
import app.config.AppConfig;
import location.LastLocationFinder;
import app.request.AdRequestBuilder;
import app.request.AdRequestHolder;
import app.request.ConfigHolder;
import app.request.ConsentHolder;
import app.request.MediaType;
import app.request.LocationSource;
import app.request.MediaFile;
import app.request.RequestBundle;
import app.request.RequestParts;
import app.request.SdkStateHolder;
import app.device.ConfigSource;
import app.device.ConnectionTypeProvider;
import app.device.UserAgentSource;
import app.device.GeoSource;
import app.consent2.OptableManager;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class AdModule {
    public final Lazy adLoader;
    public final Lazy positioner;
    public final Lazy renderer;
    public final Lazy requestRouter;
    public final Lazy adRendererBinding;
    public final Lazy slotManager;
    public final Lazy<RequestBundle> adCoordinator;
    public final Lazy counter;
    public final Lazy bannerFactory;
    public final Lazy noopHelper;

    /**
     * The lambdas run only after the constructor ends, so every sibling Lazy they read has already
     * been assigned.
     */
    public AdModule(AppComponent appComponent, OptableManager targeting) {
        this.adLoader = LazyKt.lazy(() -> createAdLoader(appComponent));
        this.counter = LazyKt.lazy(AdModule::createCounter);
        this.positioner = LazyKt.lazy(() -> createPositioner(targeting));
        this.bannerFactory = LazyKt.lazy(() -> createBannerFactory(appComponent));
        this.renderer = LazyKt.lazy(() -> createRenderer(appComponent));
        // requestRouter reads renderer, so its first use also creates the LocationSource.
        this.requestRouter = LazyKt.lazy(() -> createRequestRouter(appComponent, this));
        this.noopHelper = LazyKt.lazy(AdModule::createNoopHelper);
        this.adRendererBinding = LazyKt.lazy(() -> createRendererBinding(this, appComponent));
        this.slotManager = LazyKt.lazy(() -> createSlotManager(this));
        this.adCoordinator = LazyKt.lazy(() -> createAdCoordinator(appComponent, this));
    }

    public static ConsentHolder createAdLoader(AppComponent appComponent) {
        return new ConsentHolder((ConfigSource)appComponent.deviceInfo.getValue());
    }

    public static MediaType createCounter() {
        return new MediaType();
    }

    public static SdkStateHolder createPositioner(OptableManager optableManager) {
        return new SdkStateHolder(optableManager);
    }

    public static ConfigHolder createBannerFactory(AppComponent appComponent) {
        return new ConfigHolder((AppConfig)appComponent.appInfo.getValue());
    }

    public static LocationSource createRenderer(AppComponent appComponent) {
        return new LocationSource((LastLocationFinder)appComponent.locationFinder.getValue(), (GeoSource)appComponent.telephonyInfo.getValue());
    }

    /**
     * The fields are raw Lazy types, so each getValue is cast. A mismatched type fails with
     * ClassCastException at first use, not at construction.
     */
    public static AdRequestBuilder createRequestRouter(AppComponent appComponent, AdModule adModule) {
        return new AdRequestBuilder(
                (ConfigSource)appComponent.deviceInfo.getValue(),
                (LocationSource)adModule.renderer.getValue(),
                (GeoSource)appComponent.telephonyInfo.getValue(),
                (UserAgentSource)appComponent.userAgent.getValue(),
                (ConnectionTypeProvider)appComponent.connectivityInfo.getValue(),
                (AdIdInfo)appComponent.adIdInfo.getValue(),
                (AppSetInfo)appComponent.appSetInfo.getValue()
        );
    }

    /**
     * One MediaFile instance is shared by slotManager and adCoordinator through noopHelper.
     */
    public static MediaFile createNoopHelper() {
        return new MediaFile();
    }

    public static RequestParts createRendererBinding(AdModule adModule, AppComponent appComponent) {
        return new RequestParts((ConsentHolder)adModule.adLoader.getValue(), (ConfigSource)appComponent.deviceInfo.getValue());
    }

    /**
     * Resolving slotManager also resolves bannerFactory, requestRouter (and renderer through it),
     * noopHelper, counter and positioner.
     */
    public static AdRequestHolder createSlotManager(AdModule adModule) {
        return new AdRequestHolder(
                (ConfigHolder)adModule.bannerFactory.getValue(),
                (AdRequestBuilder)adModule.requestRouter.getValue(),
                (MediaFile)adModule.noopHelper.getValue(),
                (MediaType)adModule.counter.getValue(),
                (SdkStateHolder)adModule.positioner.getValue()
        );
    }

    /**
     * The ConsentStore comes from AppComponent, so the bundle sees the same consent state as
     * AdIdInfo, AppSetInfo and UserIdStore.
     */
    public static RequestBundle createAdCoordinator(AppComponent appComponent, AdModule adModule) {
        ConsentStore consentStore = (ConsentStore)appComponent.consentStore.getValue();
        return new RequestBundle(
                (RequestParts)adModule.adRendererBinding.getValue(),
                (AdRequestHolder)adModule.slotManager.getValue(),
                (MediaFile)adModule.noopHelper.getValue(),
                consentStore
        );
    }
}
