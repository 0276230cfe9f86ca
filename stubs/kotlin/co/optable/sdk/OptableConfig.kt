// Stand-in for the Optable SDK (co.optable.sdk): a plain implementation that runs the SDK's
// targeting code under Robolectric. Not the vendor's code.
package co.optable.sdk

import android.content.Context

/** Where targeting would come from. The stand-in only holds these values; it makes no network calls. */
class OptableConfig(
    val context: Context,
    val tenant: String,
    val origin: String,
    val host: String,
) {
    override fun toString(): String = "OptableConfig(tenant=$tenant, origin=$origin, host=$host)"
}
