/*
 * Supplies a fixed log message for a successful rewarded ad load.
 */
package ads.gam;

import kotlin.jvm.functions.Function0;

public final class LoadedLog implements Function0<String> {
    public static final LoadedLog INSTANCE = new LoadedLog();

    @Override public String invoke() {
        return "GAM rewarded onAdLoaded";
    }
}
