/*
 * Category record that writes itself to a JSONObject.
 */
package app.config

import json.JsonConvertible
import org.json.JSONObject

data class Category(
  val slug: String,
  // Readable description for category
  val title: String,
  val iabCode: String?
) : JsonConvertible {
  override fun toJson(): JSONObject = JSONObject().let {
    it.put("slug", slug)
    it.put("title", title)
    // A null iabCode makes org.json drop the key rather than store it.
    it.put("iabCode", iabCode)
  }
}
