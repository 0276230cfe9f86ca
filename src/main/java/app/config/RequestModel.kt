/*
 * Holds the v2 request model string and serializes it.
 */
package app.config

import json.JsonConvertible
import org.json.JSONObject

data class RequestModel(
  val v2: String
) : JsonConvertible {
  override fun toJson(): JSONObject = JSONObject().let {
    // An empty v2 gives an empty object {} instead of "v2": "".
    if (v2.isNotEmpty()) {
      it.put("v2", v2)
    }
    it
  }
}
