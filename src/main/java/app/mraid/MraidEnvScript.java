/*
 * Builds a JavaScript snippet that sets window.MRAID_ENV. It takes appId from the app config, and
 * ifa and limitAdTracking from the advertising id info, both gated by the stored consent state.
 * The version and sdk fields are fixed text.
 */
package app.mraid;

import app.config.AppConfig;
import app.consent.AdIdInfo;
import app.consent.ConsentStore;
import app.consent.model.ConsentState;
import app.settings.AppInfo;

import kotlin.text.StringsKt;

public final class MraidEnvScript {
    public final AppConfig appConfig;
    public final AdIdInfo adIdInfo;

    public MraidEnvScript(AppConfig appConfig, AdIdInfo adIdInfo) {
        this.appConfig = appConfig;
        this.adIdInfo = adIdInfo;
    }

    public final String buildScript() {
        Boolean limitAdTrackingFlag;
        // The cast assumes the injected AppConfig is an AppInfo; any other type throws
        // ClassCastException here.
        AppInfo appInfo = (AppInfo) appConfig;
        String appId = appInfo.appId;
        AdIdInfo adIdInfo = this.adIdInfo;
        String advertisingId = adIdInfo.advertisingId;
        // When the stored consent state does not allow device access, ifa is sent empty and
        // limitAdTracking is forced to true.
        if (!((ConsentState) ((ConsentStore) adIdInfo.consentSource).state.getValue()).allowsDeviceAccess()) {
            advertisingId = "";
        }
        limitAdTrackingFlag = adIdInfo.limitAdTracking;
        if (!((ConsentState) ((ConsentStore) adIdInfo.consentSource).state.getValue()).allowsDeviceAccess()) {
            limitAdTrackingFlag = Boolean.TRUE;
        }
        // The id info can only supply a null flag when consent allows access, and that case falls
        // back to true, so the script always carries a boolean.
        boolean limitAdTracking = limitAdTrackingFlag != null ? limitAdTrackingFlag.booleanValue() : true;
        // trimIndent drops the blank first and last lines and the shared indentation, so the
        // script starts at window.MRAID_ENV.
        return StringsKt.trimIndent("\n        window.MRAID_ENV = {\n          version: \"3.0\",\n          sdk: \"adkit-sdk-android\",\n          sdkVersion: \"1.6.2\",\n          appId: \"" + appId + "\",\n          ifa: \"" + advertisingId + "\",\n          limitAdTracking: " + limitAdTracking + ",\n        };\n    ");
    }
}
