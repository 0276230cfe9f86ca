package app.consent;

import android.content.SharedPreferences;

import app.consent.model.ConsentSource;
import privacy.UserIdProvider;

import com.evvirex.sdk.MVSDK;

import java.util.UUID;

import kotlin.jvm.functions.Function0;

/**
 * Hands out one persisted random ID per preferences file, created on first successful request and
 * kept under a fixed key.
 */
public final class UserIdStore implements UserIdProvider {
    public final SharedPreferences prefs;
    public final ConsentSource consentSource;
    public final Function0<Boolean> coppaCheck;
    public final Object lock;

    public UserIdStore(SharedPreferences prefs, ConsentStore consentStore) {
        this.prefs = prefs;
        this.consentSource = consentStore;
        // Kept as a function so the COPPA flag is read from MVSDK on every getMmid call, not
        // captured once here.
        this.coppaCheck = UserIdStore::isCoppa;
        this.lock = new Object();
    }

    public static boolean isCoppa() {
        return MVSDK.INSTANCE.getCoppa();
    }

    /**
     * Returns null when either check below fails; otherwise it returns the stored ID, creating and
     * saving a UUID if none exists.
     */
    @Override
    public String getMmid() {
        // No ID under COPPA or when the consent state does not allow it
        if (this.coppaCheck.invoke()
                || !((ConsentStore) this.consentSource).state.getValue().allowsDeviceAccess()) {
            return null;
        }

        // The lock makes read-then-create atomic, so two threads cannot each generate and save a
        // different UUID.
        synchronized (this.lock) {
            String userId = this.prefs.getString("MVSDK_monetizableUserID", null);
            if (userId == null) {
                userId = UUID.randomUUID().toString();
                // apply() writes to disk asynchronously, but later reads in this process already
                // see the new value.
                this.prefs.edit().putString("MVSDK_monetizableUserID", userId).apply();
            }
            return userId;
        }
    }

    /**
     * After removal, the next getMmid that passes its checks creates a fresh UUID.
     */
    public void clearUserId() {
        synchronized (this.lock) {
            this.prefs.edit()
                    .remove("MVSDK_monetizableUserID")
                    .apply();
        }

    }
}
