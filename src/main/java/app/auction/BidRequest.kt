package app.auction

import app.config.Category
import app.config.RequestModel
import json.JsonConvertible
import app.openrtb.BidRequest as OpenRtbRequest
import com.evvirex.sdk.internal.models.request.Keywords
import com.evvirex.sdk.internal.models.request.LiftTestBidder
import com.evvirex.sdk.ortb.Data
import com.evvirex.sdk.ortb.eids.ExtendedIdentifier
import org.json.JSONArray
import org.json.JSONObject

/**
 * Creates the JSON payload for an auction request.
 * @property gppConsent GPP consent details.
 * @property eids Extended identifiers; omitted from the JSON when empty.
 * @property optableSda Optable segment data; omitted from the JSON when null or empty.
 * @property optableEids Optable identifiers; omitted from the JSON when null or empty.
 * @property topLevelCategory The top level category for the site.
 * @property categories Additional categories; written as null when null or empty.
 * @property auctionTimeout Auction timeout.
 * @property bids One entry per requested ad unit.
 * @property referrer Site bundle name
 */
data class BidRequest(
    val gppConsent: GppConsent,
    val eids: List<ExtendedIdentifier>,
    val optableSda: List<Data>?,
    val optableEids: List<ExtendedIdentifier>?,
    val keywords: Keywords? = null,
    val requestModel: RequestModel,
    val slug: String,
    val topLevelCategory: Category,
    val categories: List<Category>?,
    val liftTestBidder: LiftTestBidder? = null,
    val tmax: Int? = null,
    val auctionTimeout: Int?,
    val ortb2: OpenRtbRequest,
    val bids: List<Bid>,
    val bidders: String = "s2s",
    val referrer: String,
    val sdkVersion: String = "1.6.2"
) : JsonConvertible {

    override fun toJson(): JSONObject {
        val json = JSONObject()

        json.put("gppConsent", gppConsent.toJson())

        // An empty list sends no eids key at all, rather than an empty array.
        if (eids.isNotEmpty()) {
            val eids = JSONArray()
            this.eids.forEach { eid -> eids.put(eid.toJson()) }
            json.put("eids", eids)
        }

        if (!optableSda.isNullOrEmpty()) {
            val arr = JSONArray()
            optableSda.forEach { sda -> arr.put(sda.toJson()) }
            // The key is spelled optableSDA, not optableSda; the receiver must read this exact
            // key.
            json.put("optableSDA", arr)
        }

        if (!optableEids.isNullOrEmpty()) {
            val arr = JSONArray()
            optableEids.forEach { eid -> arr.put(eid.toJson()) }
            json.put("optableEids", arr)
        }

        json.put("keywords", null)
        json.put("requestModel", requestModel.toJson())
        json.put("slug", slug)
        json.put("topLevelCategory", topLevelCategory.toJson())

        // Stays null for a null or empty list, and put with a null value removes the key, so
        // categories is then absent from the JSON.
        var arr: JSONArray? =  null
        if (!categories.isNullOrEmpty()) {
            arr = JSONArray()
            this.categories.forEach { c -> arr.put(c.toJson()) }
        }

        json.put("categories", arr)
        json.put("liftTestBidder", null)
        json.put("tmax", null)
        // A null timeout leaves the key out, since put with null removes it.
        json.put("auctionTimeout", auctionTimeout)
        json.put("ortb2", ortb2.toJson())

        // Bids keep list order; an empty list still sends an empty array.
        val bidsArr = JSONArray()
        bids.forEach { bid -> bidsArr.put(bid.toJson()) }
        json.put("bids", bidsArr)

        json.put("bidders", "s2s")
        json.put("referrer", referrer)
        json.put("sdkVersion", "1.6.2")

        return json
    }
}
