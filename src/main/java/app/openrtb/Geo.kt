/*
 * Holds a location and writes it to JSON with a fixed type value; toString and hashCode both
 * include that constant so they match the JSON.
 */
package app.openrtb

import json.JsonConvertible
import org.json.JSONObject

data class Geo(
  val lat: Float?,
  val lon: Float?,
  val accuracy: Int?,
  val country: String,
) : JsonConvertible {
  /**
   * A null lat, lon or accuracy leaves its key out, since org.json removes null values.
   */
  override fun toJson(): JSONObject = JSONObject().apply {
    put("lat", lat)
    put("lon", lon)
    put("type", 1)
    put("accuracy", accuracy)
    put("country", country)
  }

  // type is always 1
  override fun toString(): String =
    "Geo(lat=$lat, lon=$lon, type=1, accuracy=$accuracy, country=$country)"

  override fun hashCode(): Int {
    var result = lat?.hashCode() ?: 0
    result = 31 * result + (lon?.hashCode() ?: 0)
    result = 31 * result + 1.hashCode()
    result = 31 * result + (accuracy?.hashCode() ?: 0)
    result = 31 * result + country.hashCode()
    return result
  }
}
