/*
 * Builds the OpenRTB app object. Blank strings become null, and JSONObject.put with a null value
 * removes the key.
 */
package app.openrtb

import json.JsonConvertible
import org.json.JSONArray
import org.json.JSONObject

/**
 * The app the ad is requested for, from the configuration. Blank strings drop their keys.
 */
data class App(
  val name: String,
  val bundle: String,
  val domain: String,
  val storeUrl: String,
  val categories: List<String>,
  val cattax: Int?,
  val inventoryPartnerDomain: String,
  val publisherId: String,
) : JsonConvertible {
  override fun toJson(): JSONObject = JSONObject().apply {
    put("name", name.ifBlank { null })
    put("bundle", bundle.ifBlank { null })
    put("domain", domain.ifBlank { null })
    put("storeurl", storeUrl.ifBlank { null })
    // cat is always written, as an empty array when there are no categories.
    put("cat", JSONArray(categories))
    put("cattax", cattax)
    put("inventorypartnerdomain", inventoryPartnerDomain.ifBlank { null })
    // The publisher object is always present, even when publisherId is blank.
    put("publisher", JSONObject().put("id", publisherId))
  }
}
