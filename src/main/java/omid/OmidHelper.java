/*
 * Activates the Open Measurement SDK with the application context and creates sessions only while
 * it reports active. Log text is passed to Logger.debug as method references rather than finished
 * strings.
 */
package omid;

import android.content.Context;

import com.iab.omid.library.mediavine.Omid;
import com.iab.omid.library.mediavine.adsession.Partner;

import app.log.Logger;

public abstract class OmidHelper {
    public static final String activateLabel() {
        return "activateOmSdk";
    }

    public static final String createLabel() {
        return "createOrNull: isActive=" + Omid.isActive();
    }

    public static boolean activateOmSdk(Context context) {
        Logger.debug(OmidHelper::activateLabel);
        Context applicationContext = context.getApplicationContext();
        Omid.activate(applicationContext);
        return Omid.isActive();
    }

    public static OmidSession createOrNull() {
        Logger.debug(OmidHelper::createLabel);
        // Returns null while the SDK is inactive, so activateOmSdk must run first and callers must
        // check for null.
        return !Omid.isActive() ? null : new OmidSession(Partner.createPartner("ExamplePartner", "1.0"));
    }
}
