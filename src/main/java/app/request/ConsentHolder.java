/*
 * Wraps a ConfigSource named consentInfo in one final field; there is no further logic.
 */
package app.request;

import app.device.ConfigSource;

public final class ConsentHolder {
    public final ConfigSource consentInfo;

    public ConsentHolder(ConfigSource consentInfo) {
        this.consentInfo = consentInfo;
    }
}
