/*
 * Pairs a last-location finder with a geo source. The request builder reads coordinates from the
 * finder and the country from the geo source.
 */
package app.request;

import app.device.GeoSource;
import location.LastLocationFinder;

public final class LocationSource {
    public final LastLocationFinder locationProvider;
    public final GeoSource geoInfo;

    public LocationSource(LastLocationFinder locationProvider, GeoSource geoInfo) {
        this.locationProvider = locationProvider;
        this.geoInfo = geoInfo;
    }
}
