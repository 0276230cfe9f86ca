package app.consent.jobs;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.WebSettings;

import app.consent.AdIdInfo;
import app.consent.AppSetInfo;
import app.consent.ConsentStore;
import app.consent.UserIdStore;
import app.context.ContextHolder;
import app.device.ConsentAwareSource;
import app.device.DeviceCapabilities;
import app.device.DeviceInfo;
import app.device.FlagSource;
import app.device.TelephonyInfo;
import app.env.AppEnvironment;
import app.env.PermissionChecker;
import app.settings.AppInfo;
import location.LastLocationFinder;

import kotlin.Lazy;
import kotlin.LazyKt;

/**
 * Root lazy graph over the app Context. Later holders read earlier ones through getValue, so each
 * dependency is built on first demand and only once.
 */
public final class AppComponent {
    public final Lazy<SharedPreferences> prefs;
    public final Lazy<ContextHolder> adConfigProvider;
    public final PermissionChecker adConfigSource;
    public final Lazy<FlagSource> userAgent;
    public final Lazy<AppInfo> deviceInfo;
    public final Lazy<DeviceInfo> trackerSource;
    public final Lazy<DeviceCapabilities> analyticsSource;
    public final Lazy<TelephonyInfo> configRepo;
    public final Lazy<ConsentAwareSource> consentAwareSource;
    public final Lazy<LastLocationFinder> trackerFactory;
    public final Lazy<ConsentStore> consentStore;
    public final Lazy<AdIdInfo> consentHelper;
    public final Lazy<AppSetInfo> remoteConfig;
    public final Lazy<UserIdStore> userIdStore;

    public AppComponent(Context context) {
        prefs = LazyKt.lazy(() -> createPrefs(context));
        adConfigProvider = LazyKt.lazy(() -> createAdConfig(context));
        // A plain lambda, not a Lazy: every call checks the permission again, so grants or
        // revocations after startup are seen.
        adConfigSource = (permission) -> hasPermission(context, permission);
        userAgent = LazyKt.lazy(() -> createUserAgentProvider(context));
        deviceInfo = LazyKt.lazy(() -> createDeviceInfo(context));
        trackerSource = LazyKt.lazy(() -> createTracker(this));
        analyticsSource = LazyKt.lazy(() -> createAnalytics(this));
        configRepo = LazyKt.lazy(() -> createConfigRepo(this));
        consentAwareSource = LazyKt.lazy(() -> createConsentAware(this));
        trackerFactory = LazyKt.lazy(() -> createAdConfigSource(this));
        consentStore = LazyKt.lazy(() -> createConsentStore(this));
        consentHelper = LazyKt.lazy(() -> createConsentHelper(context, this));
        remoteConfig = LazyKt.lazy(() -> createRemoteConfig(context, this));
        userIdStore = LazyKt.lazy(() -> createUserIdStore(this));
    }

    public static SharedPreferences createPrefs(Context context) {
        // For example, package a.b opens the file a.b_preferences.
        String stringPlus = context.getPackageName() + "_preferences";
        // Mode 0 is MODE_PRIVATE.
        return context.getSharedPreferences(stringPlus, 0);
    }

    public static ContextHolder createAdConfig(Context context) {
        return new ContextHolder(context);
    }

    public static boolean hasPermission(Context context, String permission) {
        // 0 is PackageManager.PERMISSION_GRANTED; Context.checkSelfPermission needs API 23 or
        // later.
        return context.checkSelfPermission(permission) == 0;
    }

    public static FlagSource createUserAgentProvider(Context context) {
        // Read once, on first access of userAgent; the returned provider always gives that same
        // string.
        String defaultUA = WebSettings.getDefaultUserAgent(context);
        return () -> defaultUA;
    }

    public static AppInfo createDeviceInfo(Context context) {
        return new AppInfo(context);
    }

    public static DeviceInfo createTracker(AppComponent appComponent) {
        // adConfigProvider's ContextHolder is cast to AppEnvironment and shared by four holders.
        return new DeviceInfo((AppEnvironment) appComponent.adConfigProvider.getValue());
    }

    public static DeviceCapabilities createAnalytics(AppComponent appComponent) {
        return new DeviceCapabilities((AppEnvironment) appComponent.adConfigProvider.getValue());
    }

    public static TelephonyInfo createConfigRepo(AppComponent appComponent) {
        return new TelephonyInfo((AppEnvironment) appComponent.adConfigProvider.getValue());
    }

    public static ConsentAwareSource createConsentAware(AppComponent appComponent) {
        return new ConsentAwareSource((AppEnvironment) appComponent.adConfigProvider.getValue(), appComponent.adConfigSource);
    }

    public static LastLocationFinder createAdConfigSource(AppComponent appComponent) {
        return new LastLocationFinder((AppEnvironment) appComponent.adConfigProvider.getValue(), appComponent.adConfigSource);
    }

    public static ConsentStore createConsentStore(AppComponent appComponent) {
        // consentStore and userIdStore read the same SharedPreferences instance.
        SharedPreferences prefs = (SharedPreferences) appComponent.prefs.getValue();
        return new ConsentStore(prefs);
    }

    public static AdIdInfo createConsentHelper(Context context, AppComponent appComponent) {
        // consentHelper and remoteConfig both reuse the one ConsentStore.
        return new AdIdInfo(context, (ConsentStore) appComponent.consentStore.getValue());
    }

    public static AppSetInfo createRemoteConfig(Context context, AppComponent appComponent) {
        return new AppSetInfo(context, (ConsentStore) appComponent.consentStore.getValue());
    }

    public static UserIdStore createUserIdStore(AppComponent appComponent) {
        SharedPreferences prefs = (SharedPreferences) appComponent.prefs.getValue();
        return new UserIdStore(prefs, (ConsentStore) appComponent.consentStore.getValue());
    }
}
