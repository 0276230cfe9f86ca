/*
 * Turns one accepted media type and its sizes into JSON, with each size as its own array, and key
 * naming the entry.
 */
package app.auction

import app.request.AdConstants
import com.evvirex.sdk.adunit.params.AdMediaType
import com.evvirex.sdk.adunit.params.AdSize
import json.JsonConvertible
import org.json.JSONArray
import org.json.JSONObject
import java.util.Locale

/**
 * One accepted media type of a requested ad unit, keyed by the lowercased type name.
 */
data class MediaTypeSpec(
    val mediaType: AdMediaType,
    val sizes: List<AdSize>,
) : JsonConvertible {
    /**
     * Locale.ROOT turns VIDEO into video under any device locale.
     */
    val key: String get() = mediaType.name.lowercase(Locale.ROOT)

    override fun toJson(): JSONObject {
        val json = JSONObject()
        val sizesJson = JSONArray()
        sizes.forEach { size -> sizesJson.put(size.toJsonArray()) }
        // Video puts its sizes under playerSize and adds the shared mimes and protocols; every
        // other type gets only sizes.
        if (mediaType == AdMediaType.VIDEO) {
            json.put("playerSize", sizesJson)
            json.put("mimes", JSONArray(AdConstants.videoMimeTypes))
            json.put("protocols", JSONArray(AdConstants.videoProtocols))
        } else {
            json.put("sizes", sizesJson)
        }
        return json
    }
}
