/*
 * Root object graph built from an Android Context, covering shared preferences and the device,
 * telephony, connectivity, location, consent and identifier holders. Each is a Kotlin lazy value,
 * created on its first getValue and reused afterwards. The device holders all read the one
 * ContextHolder, and connectivity and location also take the permission checker. AdIdInfo,
 * AppSetInfo and UserIdStore all read the one ConsentStore, which reads the same preferences file
 * as UserIdStore. The Context is captured by the initializer lambdas and is also kept by
 * permissionChecker.
 */
package app.consent.jobs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.webkit.WebSettings;

import app.consent.AdIdInfo;
import app.consent.AppSetInfo;
import app.consent.ConsentStore;
import app.consent.UserIdStore;
import app.context.ContextHolder;
import app.device.ConnectivityInfo;
import app.device.DeviceCapabilities;
import app.device.DeviceInfo;
import app.device.UserAgentSource;
import app.device.TelephonyInfo;
import app.env.PermissionChecker;
import app.settings.AppInfo;
import location.LastLocationFinder;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class AppComponent {
    public final Lazy<SharedPreferences> prefs;
    public final Lazy<ContextHolder> contextHolder;
    public final PermissionChecker permissionChecker;
    public final Lazy<UserAgentSource> userAgent;
    public final Lazy<AppInfo> appInfo;
    public final Lazy<DeviceInfo> deviceInfo;
    public final Lazy<DeviceCapabilities> deviceCapabilities;
    public final Lazy<TelephonyInfo> telephonyInfo;
    public final Lazy<ConnectivityInfo> connectivityInfo;
    public final Lazy<LastLocationFinder> locationFinder;
    public final Lazy<ConsentStore> consentStore;
    public final Lazy<AdIdInfo> adIdInfo;
    public final Lazy<AppSetInfo> appSetInfo;
    public final Lazy<UserIdStore> userIdStore;

    public AppComponent(Context context) {
        prefs = LazyKt.lazy(() -> createPrefs(context));
        contextHolder = LazyKt.lazy(() -> createContextHolder(context));
        // Not lazy: each call asks the platform again, so a permission granted after startup shows
        // up on the next check.
        permissionChecker = (permission) -> hasPermission(context, permission);
        userAgent = LazyKt.lazy(() -> createUserAgentProvider(context));
        appInfo = LazyKt.lazy(() -> createAppInfo(context));
        deviceInfo = LazyKt.lazy(() -> createDeviceInfo(this));
        deviceCapabilities = LazyKt.lazy(() -> createDeviceCapabilities(this));
        telephonyInfo = LazyKt.lazy(() -> createTelephonyInfo(this));
        connectivityInfo = LazyKt.lazy(() -> createConnectivityInfo(this));
        locationFinder = LazyKt.lazy(() -> createLocationFinder(this));
        consentStore = LazyKt.lazy(() -> createConsentStore(this));
        adIdInfo = LazyKt.lazy(() -> createAdIdInfo(context, this));
        appSetInfo = LazyKt.lazy(() -> createAppSetInfo(context, this));
        userIdStore = LazyKt.lazy(() -> createUserIdStore(this));
    }

    public static SharedPreferences createPrefs(Context context) {
        // Example: a package named org.sample gives the file org.sample_preferences. MODE_PRIVATE
        // keeps the file to the calling app.
        String fileName = context.getPackageName() + "_preferences";
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public static ContextHolder createContextHolder(Context context) {
        return new ContextHolder(context);
    }

    public static boolean hasPermission(Context context, String permission) {
        // Context.checkSelfPermission needs API 23 or later.
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static UserAgentSource createUserAgentProvider(Context context) {
        // The user agent is fetched once, on the first access to userAgent, and the provider
        // always returns that same captured string.
        String defaultUA = WebSettings.getDefaultUserAgent(context);
        return () -> defaultUA;
    }

    public static AppInfo createAppInfo(Context context) {
        return new AppInfo(context);
    }

    public static DeviceInfo createDeviceInfo(AppComponent appComponent) {
        // The one ContextHolder is shared by all five holders built from it.
        return new DeviceInfo(appComponent.contextHolder.getValue());
    }

    public static DeviceCapabilities createDeviceCapabilities(AppComponent appComponent) {
        return new DeviceCapabilities(appComponent.contextHolder.getValue());
    }

    public static TelephonyInfo createTelephonyInfo(AppComponent appComponent) {
        return new TelephonyInfo(appComponent.contextHolder.getValue());
    }

    public static ConnectivityInfo createConnectivityInfo(AppComponent appComponent) {
        return new ConnectivityInfo(appComponent.contextHolder.getValue(), appComponent.permissionChecker);
    }

    public static LastLocationFinder createLocationFinder(AppComponent appComponent) {
        return new LastLocationFinder(appComponent.contextHolder.getValue(), appComponent.permissionChecker);
    }

    public static ConsentStore createConsentStore(AppComponent appComponent) {
        // ConsentStore and UserIdStore read the same preferences file, so consent data and the
        // stored user ID sit side by side.
        SharedPreferences prefs = appComponent.prefs.getValue();
        return new ConsentStore(prefs);
    }

    public static AdIdInfo createAdIdInfo(Context context, AppComponent appComponent) {
        // adIdInfo and appSetInfo both reuse the one ConsentStore.
        return new AdIdInfo(context, appComponent.consentStore.getValue());
    }

    public static AppSetInfo createAppSetInfo(Context context, AppComponent appComponent) {
        return new AppSetInfo(context, appComponent.consentStore.getValue());
    }

    public static UserIdStore createUserIdStore(AppComponent appComponent) {
        // UserIdStore gets the shared ConsentStore, so its ID lookups follow the same consent
        // state the other holders see.
        SharedPreferences prefs = appComponent.prefs.getValue();
        return new UserIdStore(prefs, appComponent.consentStore.getValue());
    }
}
