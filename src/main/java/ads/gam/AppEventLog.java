/*
 * Supplies a fixed log message for a rewarded metadata app event.
 */
package ads.gam;

import kotlin.jvm.functions.Function0;

public final class AppEventLog implements Function0<String> {
    public static final AppEventLog INSTANCE = new AppEventLog();

    @Override public String invoke() {
        return "GAM rewarded metadata app event: MVSDK wins";
    }
}
