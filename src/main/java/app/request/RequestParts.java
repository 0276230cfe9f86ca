package app.request;

import app.device.ConfigSource;

/**
 * Pairs the consent holder with a device config source, both fixed at construction.
 */
public final class RequestParts {
    public final ConsentHolder consentState;
    public final ConfigSource deviceInfo;

    public RequestParts(ConsentHolder consentState, ConfigSource deviceInfo) {
        this.consentState = consentState;
        this.deviceInfo = deviceInfo;
    }
}
