package app.consent;

import java.util.List;

import kotlin.collections.CollectionsKt;

public abstract class ConsentKeys {
    /**
     * Consent-related preference keys; the List is raw, so readers must cast each entry to String.
     */
    public static final List consentKeys = CollectionsKt.listOf(
            "IABTCF_",
            "IABUSPrivacy_",
            "IABGPP_",
            "CONSENT_MANAGER_COMPLETED",
            "consentJson"
    );
}
