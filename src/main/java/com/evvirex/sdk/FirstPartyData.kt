package com.evvirex.sdk

import sdk.init.ChangeNotifier

/**
 * Holds optional first-party user data used for ad targeting.
 *
 * Reached through [Targeting.firstPartyData]; update the fields as you
 * become aware of user information.
 *
 * ### Usage
 * ```kotlin
 * MVSDK.targeting.firstPartyData.email = "user@example.com"
 * MVSDK.targeting.firstPartyData.phone = "5551234567"
 * MVSDK.targeting.firstPartyData.postCode = "10001"
 * ```
 */
class FirstPartyData {
    /**
     * Each add appends, so a callback registered twice stays twice; the list only shrinks through
     * clearListeners.
     */
    internal val changeListeners = mutableListOf<() -> Unit>()

    /** Registers a callback to be invoked whenever any field on this object changes. */
    internal fun addOnChangedListener(listener: () -> Unit) {
        changeListeners.add(listener)
    }

    /** Removes all registered change listeners. */
    internal fun clearListeners() {
        changeListeners.clear()
    }

    /**
     * changeListeners is declared above, so it is already initialized when these delegates are
     * built with this.
     */
    private val emailProperty = ChangeNotifier(this)
    private val phoneProperty = ChangeNotifier(this)
    private val postCodeProperty = ChangeNotifier(this)

    var email: String? by emailProperty
    var phone: String? by phoneProperty
    var postCode: String? by postCodeProperty
}
