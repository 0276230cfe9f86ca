package consent;

import android.content.SharedPreferences;

import com.evvirex.sdk.MVSDK;

import privacy.ConsentData;
import privacy.ConsentProvider;
import privacy.UserIdProvider;

import java.util.UUID;

import kotlin.jvm.functions.Function0;

/**
 * Stores and retrieves the Evvirex monetizable user ID from SharedPreferences.
 *
 * The ID is stored under "MVSDK_monetizableUserID" and the whole operation is
 * synchronized so it's safe to call from any thread.
 *
 * Returns null if COPPA mode is on or if the consent state doesn't allow it.
 */
public final class MonetizableUserIdStore implements UserIdProvider {

    public final SharedPreferences prefs;
    public final ConsentProvider consentState;
    public final Function0 coppaCheck;
    public final Object lock;

    public MonetizableUserIdStore(SharedPreferences prefs, ConsentRepository consentRepo) {
        // The check is re-run on every read, so a COPPA change applies on the next call.
        Function0 coppaCheck = MonetizableUserIdStore::isCoppaEnabled;
        this.prefs = prefs;
        this.consentState = consentRepo;
        this.coppaCheck = coppaCheck;
        this.lock = new Object();
    }

    public static final boolean isCoppaEnabled() {
        return MVSDK.INSTANCE.getCoppa();
    }

    /**
     * Returns the stored monetizable user ID, creating one if needed.
     * Returns null if consent/COPPA checks say we shouldn't set it.
     */
    public final String getMonetizableUserId() {
        // COPPA is tested first; consent state is read only when COPPA is off. The cast holds
        // because the constructor only accepts a ConsentRepository.
        if (!(Boolean) this.coppaCheck.invoke()
                && ((ConsentData) ((ConsentRepository) this.consentState).getConsentFlow().getValue()).isConsentGiven()) {
            // Holding the lock over read-then-create stops two threads on this instance from each
            // writing a different UUID.
            synchronized (this.lock) {
                String userId = this.prefs.getString("MVSDK_monetizableUserID", null);
                if (userId == null) {
                    userId = UUID.randomUUID().toString();
                    SharedPreferences.Editor editor = this.prefs.edit();
                    editor.putString("MVSDK_monetizableUserID", userId);
                    // apply() persists in the background, but the next getString on these prefs
                    // already sees the new value.
                    editor.apply();
                }
                return userId;
            }
        }
        return null;
    }

    /** Removes the stored ID. */
    public final void clearMonetizableUserId() {
        // Same lock as the getter, so a clear cannot land between its read and write. A later
        // allowed read makes a fresh UUID.
        synchronized (this.lock) {
            SharedPreferences.Editor editor = this.prefs.edit();
            editor.remove("MVSDK_monetizableUserID");
            editor.apply();
        }
    }
}
