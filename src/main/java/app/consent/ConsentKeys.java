/*
 * Exposes one static list of consent preference keys and key prefixes, built once by Kotlin's
 * listOf when the class loads.
 */
package app.consent;

import java.util.List;

import kotlin.collections.CollectionsKt;

public abstract class ConsentKeys {
    /**
     * Consent-related preference keys and key prefixes.
     */
    public static final List<String> consentKeys = CollectionsKt.listOf(
            "IABTCF_",
            "IABUSPrivacy_",
            "IABGPP_",
            "CONSENT_MANAGER_COMPLETED",
            "consentJson"
    );
}
