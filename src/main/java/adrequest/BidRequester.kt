/*
 * Turns an ad unit's parameters into a server-to-server auction request, sends it and picks the
 * winning bid from the answer. requestBids chooses the s2s version, waits for optableManager's
 * targeting, then builds and posts the request. Any exception while building or fetching is logged
 * and yields a result that carries only the version. buildRequest combines a consent snapshot, the
 * device description, the SDK's targeting and the site config. parseResponse lives in the
 * companion and reads the answer without needing a requester.
 */
package adrequest

import app.auction.Bid
import app.auction.BidRequest
import app.auction.GppConsent
import app.auction.MediaTypeSpec
import app.auction.Ortb2Imp
import app.auction.Params
import app.auction.RequesterResult
import app.config.Configuration
import app.config.PathResolver
import app.consent.ConsentStore
import app.consent2.OptableManager
import app.dispatch.HttpFetcher
import app.dispatch.HttpMethod
import app.openrtb.App
import app.openrtb.Regs
import app.openrtb.Seatbid
import app.openrtb.Source
import app.openrtb.User
import app.log.Logger
import app.request.RequestBundle
import com.evvirex.sdk.MVSDK
import com.evvirex.sdk.adunit.banner.BannerAdUnitParams
import com.evvirex.sdk.adunit.params.AdMediaType
import com.evvirex.sdk.adunit.params.AdSize
import com.evvirex.sdk.adunit.params.AdUnitParams
import com.evvirex.sdk.adunit.params.AdUnitType
import com.evvirex.sdk.ortb.Ext
import org.json.JSONObject
import java.util.UUID
import app.openrtb.BidRequest as OpenRtbRequest

/**
 * Runs the server-to-server auction for one ad unit: posts the request to the config's s2sSrc and
 * reads the highest bid of the answer. A failed auction gives a result without a bid, so GAM is
 * still asked.
 */
internal class BidRequester(
    private val fetcher: HttpFetcher,
    private val requestBundle: RequestBundle,
    private val config: Configuration,
    private val optableManager: OptableManager,
    private val s2sConfig: S2sConfig,
) {
    suspend fun requestBids(params: AdUnitParams, refreshCount: Int?): RequesterResult {
        // The version is chosen before any waiting or I/O, so even a failed auction reports it.
        val s2sVersion = s2sConfig.selectVersion(config)
        // Suspends until targeting is ready, because buildRequest then reads
        // optableManager.segments and eids directly.
        optableManager.awaitTargeting()
        // buildRequest sits inside the try, so an exception there, such as from the consent cast
        // or the JSON conversions, also gives the empty result.
        val body = try {
            val request = buildRequest(params, refreshCount)
            fetcher.fetch(config.s2sSrc, HttpMethod.POST, request.toJson().toString())
        } catch (e: Exception) {
            Logger.error(e) { "Auction request failed: ${e.message}" }
            return RequesterResult(null, null, null, s2sVersion)
        }
        // parseResponse sits outside the try, so a body that is not a JSON object throws to the
        // caller.
        return parseResponse(body, s2sVersion)
    }

    fun buildRequest(params: AdUnitParams, refreshCount: Int?): BidRequest {
        // The cast throws if the consent source is not a ConsentStore. state.value is a snapshot,
        // so later consent changes do not reach this request.
        val consent = (requestBundle.consentSource as ConsentStore).state.value
        // This device, built from the same consent snapshot, also supplies the size of non-banner
        // units: on a 1080 by 2340 device, an interstitial asks for a single 1080x2340 size.
        val device = requestBundle.holder.requestBuilder.buildRequest(consent)
        val targeting = MVSDK.targeting
        // Full-screen units ask for the screen's size.
        val sizes = (params as? BannerAdUnitParams)?.sizes?.toList() ?: listOf(AdSize(device.width, device.height))
        // instl is 1 for interstitial and rewarded units and rwdd is 1 only for rewarded ones, so
        // a rewarded unit sends both flags.
        val fullscreen = params.adUnitType is AdUnitType.Interstitial || params.adUnitType is AdUnitType.Rewarded
        // Each request carries one bid with a fresh UUID, offering every media type of the unit at
        // the same sizes. The unit's floorPrice wins over config.floor, which applies only when
        // floorPrice is null.
        val bid = Bid(
            adUnitCode = params.getAdUnitCode(),
            adUnitPath = params.adUnitPath(PathResolver.resolvedGamPath(config)),
            bidId = UUID.randomUUID().toString(),
            mediaTypes = ArrayList(params.mediaTypes.map { MediaTypeSpec(it, sizes) }),
            sizes = sizes,
            refreshCount = refreshCount,
            ortb2Imp = Ortb2Imp(
                instl = if (fullscreen) 1 else 0,
                rwdd = if (params.adUnitType is AdUnitType.Rewarded) 1 else 0,
            ),
            params = Params(params.floorPrice ?: config.floor, config.iabOptouts),
        )
        // The request's Source gets its own random id, separate from the bid's.
        val ortb2 = OpenRtbRequest(
            app = App(
                name = config.title,
                bundle = config.bundle,
                domain = config.domain,
                storeUrl = config.storeUrl,
                categories = config.categories.mapNotNull { it.iabCode },
                cattax = config.cattax,
                inventoryPartnerDomain = config.inventoryPartnerDomain,
                publisherId = config.sellerId,
            ),
            blockedAdvertisers = config.aDomainBlocks,
            device = device,
            regs = Regs(
                coppa = if (MVSDK.coppa) 1 else 0,
                gpp = consent.gppHdr,
                gppSid = consent.gppSids,
                ext = Ext().apply {
                    // gdpr is added only when subjectToGdpr is known, while us_privacy is set
                    // unconditionally.
                    consent.subjectToGdpr?.let { set("gdpr", it) }
                    set("us_privacy", consent.uspString)
                },
            ),
            source = Source(UUID.randomUUID().toString(), Ext()),
            user = User(
                keywords = targeting.keywords.toList(),
                data = targeting.userData.toList(),
                eids = null,
                ext = Ext().apply { set("consent", consent.tcfString) },
            ),
        )
        // eids come from the SDK's targeting, while optable segments and eids are wrapped in
        // JSONObject before conversion. The referrer is the app bundle.
        return BidRequest(
            gppConsent = GppConsent(consent.gppVersion, consent.gppSections, consent.gppHdr),
            eids = targeting.eids.toList(),
            optableSda = optableManager.segments.map { com.evvirex.sdk.ortb.Data.from(JSONObject(it)) },
            optableEids = optableManager.eids.map { com.evvirex.sdk.ortb.eids.ExtendedIdentifier.from(JSONObject(it)) },
            requestModel = config.requestModel,
            slug = config.slug,
            topLevelCategory = config.category,
            categories = config.categories,
            auctionTimeout = config.auctionTimeout,
            ortb2 = ortb2,
            bids = listOf(bid),
            referrer = config.bundle,
        )
    }

    companion object {
        /**
         * Reads {seatbid:[{seat, bid:[{price, adm, w, h, ext:{prebid:{type, targeting}}}]}]};
         * the highest price wins, and no seat bid means no bid.
         */
        fun parseResponse(body: String, s2sVersion: String?): RequesterResult {
            val seatbids = mutableListOf<Seatbid>()
            // A missing seatbid array gives zero iterations and so no bid; the !! below only runs
            // when the array exists.
            val seatArray = JSONObject(body).optJSONArray("seatbid")
            for (i in 0 until (seatArray?.length() ?: 0)) {
                val seat = seatArray!!.getJSONObject(i)
                // A seat without a bid array is skipped. Each of a seat's bids becomes its own
                // Seatbid, carrying that seat's name and group.
                val bids = seat.optJSONArray("bid") ?: continue
                for (j in 0 until bids.length()) {
                    val bid = bids.getJSONObject(j)
                    // An absent or empty adm becomes null markup, a missing price counts as 0.0,
                    // and missing w or h stays null.
                    seatbids.add(
                        Seatbid(
                            bid = app.openrtb.Bid(
                                markup = bid.optString("adm").ifEmpty { null },
                                width = if (bid.has("w")) bid.getInt("w") else null,
                                height = if (bid.has("h")) bid.getInt("h") else null,
                                cpm = bid.optDouble("price", 0.0),
                            ),
                            seat = seat.optString("seat").ifEmpty { null },
                            group = if (seat.has("group")) seat.getInt("group") else null,
                            ext = bid.optJSONObject("ext")?.let { Ext.fromJson(it) },
                        )
                    )
                }
            }
            // maxByOrNull keeps the first of equal maxima: among prices 1.5, 2.0 and 2.0, the
            // first 2.0 bid wins. An empty list returns the result without a bid.
            val winner = seatbids.maxByOrNull { it.bid.cpm }
                ?: return RequesterResult(null, null, null, s2sVersion)
            // ext.prebid is optional; without it, keywords and media type are null, but the bid
            // still wins.
            val prebid = winner.ext?.get("prebid") as? JSONObject
            val targeting = prebid?.optJSONObject("targeting")
            // Every targeting key maps to its value read as a string, so {"k":"v"} gives k to v.
            val keywords = targeting?.keys()?.asSequence()?.associateWith { targeting.optString(it) }
            val type = prebid?.optString("type")
            // type is matched to an AdMediaType name ignoring case, so banner matches BANNER; an
            // unknown or missing type gives null.
            val mediaType = AdMediaType.values().firstOrNull { it.name.equals(type, ignoreCase = true) }
            return RequesterResult(winner.bid, keywords, mediaType, s2sVersion)
        }
    }
}
