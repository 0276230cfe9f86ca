/*
 * Pairs a consent holder with a device ConfigSource in final fields, with no behavior of its own.
 */
package app.request;

import app.device.ConfigSource;

public final class RequestParts {
    public final ConsentHolder consentHolder;
    public final ConfigSource deviceInfo;

    public RequestParts(ConsentHolder consentHolder, ConfigSource deviceInfo) {
        this.consentHolder = consentHolder;
        this.deviceInfo = deviceInfo;
    }
}
