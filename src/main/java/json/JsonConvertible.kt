/*
 * Each implementer decides which keys its part of the request body carries.
 */
package json

import org.json.JSONObject

/** A model that serializes itself to JSON for a request body. */
interface JsonConvertible {
    fun toJson(): JSONObject
}
