/*
 * Builds a warning message naming one adapter that did not become ready, together with the status
 * description reported for it. AdapterInitListener creates one per NOT_READY adapter and passes it
 * to Logger.warn.
 */
package ads2;

import com.google.android.gms.ads.initialization.AdapterStatus;

import kotlin.jvm.functions.Function0;

public final class AdapterNotReadyLog implements Function0<String> {
    public final String adapterName;
    public final AdapterStatus status;

    public AdapterNotReadyLog(String adapterName, AdapterStatus status) {
        this.adapterName = adapterName;
        this.status = status;
    }

    public String describeStatus() {
        return "GAM adapter not ready — " + adapterName + ": " + status.getDescription();
    }

    @Override
    public String invoke() {
        return describeStatus();
    }
}
