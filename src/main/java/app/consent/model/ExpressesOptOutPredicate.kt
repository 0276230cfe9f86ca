/*
 * Reports whether a JSON object contains any key listed in OPT_OUT_KEYS.
 */
package app.consent.model

import org.json.JSONObject

internal val EXPRESSES_OPT_OUT_PREDICATE: (JSONObject) -> Boolean = { json ->
  OPT_OUT_KEYS.any { json.has(it) }
}
