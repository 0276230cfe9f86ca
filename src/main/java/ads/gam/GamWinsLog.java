/*
 * Supplies a fixed log message for when the rewarded ad result is a GAM win.
 */
package ads.gam;

import kotlin.jvm.functions.Function0;

public final class GamWinsLog implements Function0<String> {
    public static final GamWinsLog INSTANCE = new GamWinsLog();

    @Override public String invoke() {
        return "GAM rewarded: GAM wins";
    }
}
