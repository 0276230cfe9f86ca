/*
 * Bid turns one ad unit's auction entry into a JSONObject. The identifier strings are copied as
 * they are. The media type specs become one object keyed by each spec's key, and the sizes become
 * an array of per-size arrays. The nested ortb2Imp and params objects each build their own JSON.
 */
package app.auction

import json.JsonConvertible
import com.evvirex.sdk.adunit.params.AdSize
import org.json.JSONArray
import org.json.JSONObject

public data class Bid(
    val adUnitCode: String,
    val adUnitPath: String,
    val bidId: String,
    val mediaTypes: ArrayList<MediaTypeSpec>,
    val sizes: List<AdSize>,
    val refreshCount: Int?,
    val ortb2Imp: Ortb2Imp,
    val params: Params
) : JsonConvertible {
    override fun toJson(): JSONObject {
        val json = JSONObject()
        json.put("adUnitCode", adUnitCode)
        json.put("adUnitPath", adUnitPath)
        json.put("bidId", bidId)
        val mediaTypesJson = JSONObject()
        // Specs that share a key overwrite each other, so the last spec with a given key is the
        // one that ends up in the JSON.
        mediaTypes.forEach { mediaType: MediaTypeSpec ->
            mediaTypesJson.put(
                mediaType.key,
                mediaType.toJson()
            )
        }
        json.put(
            "mediaTypes", mediaTypesJson
        )
        val sizesJson = JSONArray()
        sizes.forEach { size: AdSize ->
            sizesJson.put(size.toJsonArray())
        }
        json.put("sizes", sizesJson)
        // A null refreshCount leaves the key out, because JSONObject.put with a null value removes
        // the key.
        json.put("refreshCount", refreshCount)
        json.put("ortb2Imp", ortb2Imp.toJson())
        json.put("params", params.toJson())

        return json
    }
}
