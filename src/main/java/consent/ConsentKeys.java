/*
 * Exposes a read-only list of four consent-related key names or prefixes.
 */
package consent;

import java.util.List;

import kotlin.collections.CollectionsKt;

public abstract class ConsentKeys {

    public static final List<String> keys = CollectionsKt.listOf(new String[]{"IABTCF_", "IABUSPrivacy_", "IABGPP_", "CONSENT_MANAGER_COMPLETED"});
}
