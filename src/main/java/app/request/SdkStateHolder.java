/*
 * Wraps an OptableManager in a final field; it adds no behavior.
 */
package app.request;

import app.consent2.OptableManager;

public final class SdkStateHolder {
    public final OptableManager optableManager;

    public SdkStateHolder(OptableManager optableManager) {
        this.optableManager = optableManager;
    }
}
