/*
 * Wraps an AppConfig in one final field; it has no other behavior.
 */
package app.request;

import app.config.AppConfig;

public final class ConfigHolder {
    public final AppConfig settings;

    public ConfigHolder(AppConfig settings) {
        this.settings = settings;
    }
}
