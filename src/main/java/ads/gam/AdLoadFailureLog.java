/*
 * Builds a log message for a failed rewarded ad load, appending the Google Mobile Ads LoadAdError
 * message.
 */
package ads.gam;

import com.google.android.gms.ads.LoadAdError;

import kotlin.jvm.functions.Function0;

public final class AdLoadFailureLog implements Function0<String> {
    public final LoadAdError error;

    public AdLoadFailureLog(LoadAdError error) {
        this.error = error;
    }

    public String failureMessage() {
        return "GAM rewarded onAdFailedToLoad " + error.getMessage();
    }

    @Override public String invoke() {
        return failureMessage();
    }
}
