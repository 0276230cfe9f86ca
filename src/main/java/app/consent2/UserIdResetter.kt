/*
 * Acts only on revoked access: a call with false clears the stored id, and a call with true leaves
 * the store untouched.
 */
package app.consent2

import app.consent.ConsentStore
import app.consent.UserIdStore

/**
 * Acts on changes of the consent state: when device access is no longer allowed, the stored
 * user id is removed, so a new one is made once consent allows it again.
 */
internal class UserIdResetter(
    val consentStore: ConsentStore,
    private val userIdStore: UserIdStore,
) {
    fun onDeviceAccessChanged(allowed: Boolean) {
        if (!allowed) userIdStore.clearUserId()
    }
}
