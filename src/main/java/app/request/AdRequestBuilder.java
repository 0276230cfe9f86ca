/*
 * Assembles an OpenRTB-style Device from device, telephony, connectivity, location and identifier
 * sources. Each call to buildRequest reads every source fresh. The advertising id and app set id
 * are blanked when their consent store blocks device access, and blank ids become null. Ext keys
 * are added only for ids that remain. lmt depends both on the consent state passed in and on the
 * id provider's own store.
 */
package app.request;

import android.location.Location;
import android.os.Build;
import android.telephony.TelephonyManager;

import app.consent.AdIdInfo;
import app.consent.AppSetInfo;
import app.consent.ConsentStore;
import app.consent.model.ConsentState;
import app.device.ConfigSource;
import app.device.UserAgentSource;
import app.device.GeoSource;
import app.device.ConnectionTypeProvider;
import app.geo.LatLng;
import app.openrtb.Device;
import app.openrtb.Geo;
import app.device.DeviceInfo;
import app.device.ConnectivityInfo;
import app.device.TelephonyInfo;

import com.evvirex.sdk.ortb.Ext;

import java.util.Locale;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;
import kotlin.text.StringsKt;

public final class AdRequestBuilder {
    public final ConfigSource contextInfo;
    public final LocationSource locationSource;
    public final GeoSource telephonyInfo;
    public final UserAgentSource userAgentSource;
    public final ConnectionTypeProvider connectionSource;
    public final AdIdInfo adIdProvider;
    public final AppSetInfo appSetIdProvider;

    public AdRequestBuilder(ConfigSource contextInfo, LocationSource locationSource, GeoSource telephonyInfo, UserAgentSource userAgentSource, ConnectionTypeProvider connectionSource, AdIdInfo adIdProvider, AppSetInfo appSetIdProvider) {
        this.contextInfo = contextInfo;
        this.locationSource = locationSource;
        this.telephonyInfo = telephonyInfo;
        this.userAgentSource = userAgentSource;
        this.connectionSource = connectionSource;
        this.adIdProvider = adIdProvider;
        this.appSetIdProvider = appSetIdProvider;
    }

    /**
     * The passed consentState only affects lmt. The id gating reads each provider's own
     * ConsentStore, so the two checks can differ.
     */
    public final Device buildRequest(ConsentState consentState) {
        Integer lmt;
        Pair pair;
        Integer connectionType;
        Ext ext = new Ext();
        AdIdInfo adIdInfo = this.adIdProvider;
        // The advertising id is only sent when the stored consent state allows it
        String advertisingId = ((ConsentStore) adIdInfo.consentSource).state.getValue().allowsDeviceAccess() ? adIdInfo.advertisingId : "";
        // A blank id, including the "" put in when consent blocks, becomes null, so Device gets no
        // ifa and ext gets no ifa_type.
        if (StringsKt.isBlank(advertisingId)) {
            advertisingId = null;
        }
        if (advertisingId != null) {
            ext.set("ifa_type", "aaid");
        }
        AppSetInfo appSetInfo = this.appSetIdProvider;
        String appSetId = ((ConsentStore) appSetInfo.consentSource).state.getValue().allowsDeviceAccess() ? appSetInfo.appSetId : "";
        if (StringsKt.isBlank(appSetId)) {
            appSetId = null;
        }
        if (appSetId != null) {
            ext.set("appsetid", appSetId);
            // appsetidscope is set only when the scope flag is known: true gives "developer",
            // false gives "app".
            Boolean developerScope = appSetInfo.developerScope;
            if (developerScope != null) {
                ext.set("appsetidscope", developerScope.booleanValue() ? "developer" : "app");
            }
        }
        ConfigSource configSource = this.contextInfo;
        // devicetype is the numeric value of TABLET when isTablet is set, otherwise of SMARTPHONE.
        int devicetype = (((DeviceInfo) configSource).isTablet ? DeviceType.TABLET : DeviceType.SMARTPHONE).value;
        // When the passed state does not allow device access, lmt is always 1. Otherwise a
        // blocking id store forces 1, and an unknown flag leaves lmt null.
        if (consentState.allowsDeviceAccess()) {
            // Example: passed state and store both allow, flag false gives lmt 0. Store blocks
            // gives 1. Flag null gives null.
            Boolean limitAdTracking = ((ConsentStore) adIdProvider.consentSource).state.getValue().allowsDeviceAccess() ? adIdProvider.limitAdTracking : Boolean.TRUE;
            lmt = limitAdTracking != null ? Integer.valueOf(limitAdTracking.booleanValue() ? 1 : 0) : null;
        } else {
            lmt = 1;
        }
        DeviceInfo deviceInfo = (DeviceInfo) configSource;
        // The pair is width then height, while Device takes height before width.
        pair = deviceInfo.screenSize();
        int width = ((Number) pair.component1()).intValue();
        int height = ((Number) pair.component2()).intValue();
        String ua = this.userAgentSource.userAgent();
        String make = Build.MANUFACTURER;
        String hardwareVersion = deviceInfo.deviceModel;
        String language = Locale.getDefault().getLanguage();
        TelephonyManager telephonyManager = ((TelephonyInfo) this.telephonyInfo).telephonyManager;
        // Without a TelephonyManager the carrier name is null.
        String carrier = telephonyManager != null ? telephonyManager.getNetworkOperatorName() : null;
        String mccMnc = ((TelephonyInfo) this.telephonyInfo).networkOperator();
        ConnectivityInfo connectionSource = (ConnectivityInfo) this.connectionSource;
        // The ordinal maps as follows: 0 gives null, 1 gives 2 and 2 gives 3. Any higher ordinal
        // throws NoWhenBranchMatchedException.
        int ordinal = connectionSource.connectionType().ordinal();
        if (ordinal == 0) {
            connectionType = null;
        } else if (ordinal == 1) {
            connectionType = 2;
        } else if (ordinal == 2) {
            connectionType = 3;
        } else {
            throw new NoWhenBranchMatchedException();
        }
        Float pixelRatio = deviceInfo.pixelRatio;
        LocationSource locationSource = this.locationSource;
        Float latitude = null;
        Float longitude = null;
        Location lastLocation = locationSource.locationProvider.lastLocation;
        // Latitude and longitude are narrowed from double to float.
        LatLng latLng = lastLocation != null ? new LatLng((float) lastLocation.getLatitude(), (float) lastLocation.getLongitude()) : null;
        // Without a known location, ask the finder to look one up and read it again
        if (latLng == null) {
            locationSource.locationProvider.refresh();
            Location refreshedLocation = locationSource.locationProvider.lastLocation;
            latLng = refreshedLocation != null ? new LatLng((float) refreshedLocation.getLatitude(), (float) refreshedLocation.getLongitude()) : null;
        }
        if (latLng != null) {
            latitude = latLng.latitude;
            longitude = latLng.longitude;
        }
        // Accuracy is read from the finder again, after any refresh, and is cast to int,
        // truncating toward zero; for example 12.9 gives 12 meters.
        Location currentLocation = locationSource.locationProvider.lastLocation;
        Float accuracy = currentLocation != null ? Float.valueOf(currentLocation.getAccuracy()) : null;
        Integer accuracyMeters = accuracy != null ? Integer.valueOf((int) accuracy.floatValue()) : null;
        // When no location is found, the country lookup receives null coordinates.
        Geo geo = new Geo(latitude, longitude, accuracyMeters, ((TelephonyInfo) locationSource.geoInfo).country(latitude, longitude));
        return new Device(ua, lmt, devicetype, make, hardwareVersion, language, carrier, mccMnc, advertisingId, Integer.valueOf(height), Integer.valueOf(width), connectionType, pixelRatio, geo, ext);
    }
}
