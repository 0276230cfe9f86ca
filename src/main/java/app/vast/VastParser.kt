/*
 * Turns a VAST XML document into a ParsedVast, following Wrapper ads over the network until an
 * InLine ad is reached. resolveChain parses one document with parseAd. When the chosen ad is a
 * Wrapper, it fetches the tag URI through httpClient, recurses one level deeper and puts the
 * wrapper's impression and tracking URLs ahead of the inner result's. The element helpers share
 * one XmlPullParser cursor: each is entered on its element's START_TAG and must leave the cursor
 * on that element's matching END_TAG, so the caller's sibling loop resumes on the right event.
 * Exceptions thrown while parsing or fetching come back as Result.failure instead of propagating.
 */
package app.vast

import android.util.Xml
import app.ad.model.TrackingEvent
import app.dispatch.HttpFetcher
import app.dispatch.HttpMethod
import app.errors.VastParseException
import app.log.Logger
import java.io.StringReader
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

/**
 * Holds only the fetcher used for wrapper hops; no parse state is kept between calls, because
 * every document gets its own parser inside resolveChain.
 */
class VastParser(
    private val httpClient: HttpFetcher,
) {

    /**
     * Starts the chain at depth 0, so the document passed in counts as the first level.
     */
    suspend fun resolve(xml: String): Result<ParsedVast> {
        return resolveChain(xml, 0)
    }

    /**
     * Depths 0 through MAX_WRAPPER_DEPTH are parsed. With the limit of 5, a wrapper found at depth
     * 5 is still fetched, but the call for depth 6 fails here before parsing it, so at most six
     * documents are parsed per resolve.
     */
    private suspend fun resolveChain(xml: String, depth: Int): Result<ParsedVast> {
        if (depth > MAX_WRAPPER_DEPTH) {
            Logger.log { "VAST wrapper chain exceeded max depth ($MAX_WRAPPER_DEPTH), stopping resolution" }
            return Result.failure(IllegalStateException("VAST wrapper chain exceeds max depth of $MAX_WRAPPER_DEPTH"))
        }

        val adResult = runCatching {
            val parser = Xml.newPullParser()
            // With namespace processing off, element names are matched as written in the document,
            // prefix included.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
            // Strip a leading byte order mark (\uFEFF) if present
            val cleanXml = if (xml.startsWith('\uFEFF')) xml.substring(1) else xml
            parser.setInput(StringReader(cleanXml))
            // A document whose Ad elements yield neither an InLine nor a Wrapper with a tag URI
            // fails here; exceptions from parseAd, such as a missing Linear, are captured by
            // runCatching as well.
            parseAd(parser) ?: throw VastParseException("No valid ad found in VAST")
        }

        // The non-local return leaves resolveChain with the parse failure, so nothing below runs
        // for an unparsable document.
        val ad = adResult.getOrElse { return Result.failure(it) }

        return when (ad) {
            is InLine -> Result.success(ad.vast)
            is Wrapper -> {
                // A fetch that throws ends the whole chain as a failure; no other Ad in the
                // current document is tried.
                val wrappedXml = runCatching { httpClient.fetch(ad.vastTagUri, HttpMethod.GET, "") }
                    .getOrElse { return Result.failure(it) }
                // Recursing first means wrappedVast already carries the merged URLs of every
                // deeper level, so the outermost wrapper's URLs end up first in each list.
                val wrappedVast = resolveChain(wrappedXml, depth + 1)
                    .getOrElse { return Result.failure(it) }
                // Merge: wrapper's impressions + wrapped's impressions — combined list from both levels
                val mergedImpressions = ad.impressionUrls + wrappedVast.impressionUrls

                // Merge tracking URLs: wrapper URLs first, then wrapped URLs appended
                val allEvents = ad.trackingUrls.keys + wrappedVast.trackingUrls.keys
                // Example: wrapper START=[a] and inner START=[b], COMPLETE=[c] give START=[a, b],
                // COMPLETE=[c]; the keys come from a set union, so each event appears once even
                // when both levels have it.
                val mergedTrackingUrls = allEvents.associateWith { event ->
                    val wrapperUrls = ad.trackingUrls[event].orEmpty()
                    val wrappedUrls = wrappedVast.trackingUrls[event].orEmpty()
                    wrapperUrls + wrappedUrls
                }

                // Media, duration, skip offset, click-through, companion and verifications all
                // come from the inner result; the wrapper adds only impressions and tracking URLs.
                Result.success(
                    wrappedVast.copy(
                        impressionUrls = mergedImpressions,
                        trackingUrls = mergedTrackingUrls,
                    )
                )
            }
        }
    }

    private fun parseAd(parser: XmlPullParser): VastAd? {
        // Advance to <VAST> root element
        parser.nextTag()
        // require throws XmlPullParserException when the root is not VAST, which resolveChain
        // turns into a failure.
        parser.require(XmlPullParser.START_TAG, null, "VAST")

        // Take the first <Ad> element that yields an ad
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            // The scan uses next() over every event, so Ad start tags at any depth below the root
            // are considered, in document order.
            if (parser.eventType == XmlPullParser.START_TAG && parser.name == "Ad") {
                // A null result means that Ad had no usable child and the cursor sits on its
                // END_TAG, so scanning moves on to the next Ad.
                parseAdElement(parser)?.let { return it }
            }
        }
        // Reached only when no Ad produced an ad; resolveChain reports this as a
        // VastParseException.
        return null
    }

    private fun parseAdElement(parser: XmlPullParser): VastAd? {
        parser.require(XmlPullParser.START_TAG, null, "Ad")
        // An InLine is returned as soon as it is seen, while a Wrapper without a tag URI is passed
        // over so a later InLine or Wrapper in the same Ad can still win.
        while (parser.next() != XmlPullParser.END_TAG && parser.eventType != XmlPullParser.END_DOCUMENT) {
            if (parser.eventType != XmlPullParser.START_TAG) continue
            when (parser.name) {
                "InLine" -> return parseInLine(parser)
                "Wrapper" -> parseWrapper(parser)?.let { return it }
                else -> skipElement(parser)
            }
        }
        return null
    }

    /**
     * Impressions and tracking gathered here are discarded along with the Wrapper when no usable
     * tag URI is found.
     */
    private fun parseWrapper(parser: XmlPullParser): VastAd? {
        parser.require(XmlPullParser.START_TAG, null, "Wrapper")
        var vastTagUri: String? = null
        val impressionUrls = mutableListOf<String>()
        val trackingUrls = linkedMapOf<TrackingEvent, MutableList<String>>()
        while (parser.next() != XmlPullParser.END_TAG && parser.eventType != XmlPullParser.END_DOCUMENT) {
            if (parser.eventType != XmlPullParser.START_TAG) continue
            when (parser.name) {
                "VASTAdTagURI" -> if (vastTagUri == null) {
                    // A blank tag URI becomes null, so a later VASTAdTagURI in the same Wrapper is
                    // still read instead of skipped.
                    vastTagUri = readText(parser).trim().takeIf { it.isNotEmpty() }
                } else skipElement(parser)
                "Impression" -> impressionUrls.add(readText(parser).trim())
                "Creatives" -> {
                    // Wrapper may contain tracking events in Creatives > Creative > Linear/TrackingEvents
                    parser.require(XmlPullParser.START_TAG, null, "Creatives")
                    // Only Linear children of each Creative are read, and every Creative writes
                    // into the same trackingUrls map; ClickTracking becomes CLICK entries, while
                    // the ClickThrough that parseVideoClicks returns is dropped.
                    while (parser.next() != XmlPullParser.END_TAG && parser.eventType != XmlPullParser.END_DOCUMENT) {
                        if (parser.eventType == XmlPullParser.START_TAG && parser.name == "Creative") {
                            parser.require(XmlPullParser.START_TAG, null, "Creative")
                            while (parser.next() != XmlPullParser.END_TAG && parser.eventType != XmlPullParser.END_DOCUMENT) {
                                if (parser.eventType != XmlPullParser.START_TAG) continue
                                when (parser.name) {
                                    "Linear" -> {
                                        parser.require(XmlPullParser.START_TAG, null, "Linear")
                                        while (parser.next() != XmlPullParser.END_TAG && parser.eventType != XmlPullParser.END_DOCUMENT) {
                                            if (parser.eventType != XmlPullParser.START_TAG) continue
                                            when (parser.name) {
                                                "TrackingEvents" -> parseTrackingEvents(parser, trackingUrls)
                                                "VideoClicks" -> parseVideoClicks(parser, trackingUrls)
                                                else -> skipElement(parser)
                                            }
                                        }
                                    }
                                    else -> skipElement(parser)
                                }
                            }
                        } else if (parser.eventType == XmlPullParser.START_TAG) {
                            skipElement(parser)
                        }
                    }
                }
                else -> skipElement(parser)
            }
        }
        return if (vastTagUri != null) {
            Wrapper(
                vastTagUri = vastTagUri,
                impressionUrls = impressionUrls,
                trackingUrls = trackingUrls,
            )
        } else {
            null
        }
    }

    /**
     * Impression text is only trimmed, so an empty Impression adds an empty string; trackingUrls
     * comes from the chosen Linear alone, while companion tracking stays inside the companion.
     */
    private fun parseInLine(parser: XmlPullParser): VastAd {
        parser.require(XmlPullParser.START_TAG, null, "InLine")
        val impressionUrls = mutableListOf<String>()
        val verifications = mutableListOf<VastVerification>()
        // per-field capture: first non-null wins if multiple Creatives/Linears exist
        var parsedLinear: LinearData? = null
        var parsedCompanion: ParsedCompanion? = null

        while (parser.next() != XmlPullParser.END_TAG && parser.eventType != XmlPullParser.END_DOCUMENT) {
            if (parser.eventType != XmlPullParser.START_TAG) continue
            // Verifications from a direct AdVerifications child and from AdVerifications
            // extensions are appended to one list in document order.
            when (parser.name) {
                "Impression" -> impressionUrls.add(readText(parser).trim())
                "AdVerifications" -> verifications.addAll(parseAdVerifications(parser))
                "Extensions" -> {
                    // Check for AdVerifications extension
                    parser.require(XmlPullParser.START_TAG, null, "Extensions")
                    while (parser.next() != XmlPullParser.END_TAG && parser.eventType != XmlPullParser.END_DOCUMENT) {
                        if (parser.eventType != XmlPullParser.START_TAG) continue
                        if (parser.name == "Extension") {
                            // Extensions of any other type, and children that are not Extension,
                            // are skipped whole so the cursor stays aligned.
                            val extType = parser.getAttributeValue(null, "type")
                            if (extType == "AdVerifications") {
                                parser.require(XmlPullParser.START_TAG, null, "Extension")
                                // Only the last AdVerifications element of an extension is kept
                                var extensionVerifications = emptyList<VastVerification>()
                                while (parser.next() != XmlPullParser.END_TAG && parser.eventType != XmlPullParser.END_DOCUMENT) {
                                    if (parser.eventType != XmlPullParser.START_TAG) continue
                                    if (parser.name == "AdVerifications") {
                                        extensionVerifications = parseAdVerifications(parser)
                                    } else {
                                        skipElement(parser)
                                    }
                                }
                                verifications.addAll(extensionVerifications)
                            } else {
                                skipElement(parser)
                            }
                        } else {
                            skipElement(parser)
                        }
                    }
                }
                "Creatives" -> {
                    parser.require(XmlPullParser.START_TAG, null, "Creatives")
                    while (parser.next() != XmlPullParser.END_TAG && parser.eventType != XmlPullParser.END_DOCUMENT) {
                        if (parser.eventType == XmlPullParser.START_TAG && parser.name == "Creative") {
                            parser.require(XmlPullParser.START_TAG, null, "Creative")
                            // Within one Creative only the first Linear and the first non-null
                            // CompanionAds result are kept.
                            var creativeLinear: LinearData? = null
                            var creativeCompanion: ParsedCompanion? = null
                            while (parser.next() != XmlPullParser.END_TAG && parser.eventType != XmlPullParser.END_DOCUMENT) {
                                if (parser.eventType != XmlPullParser.START_TAG) continue
                                when (parser.name) {
                                    "Linear" -> {
                                        // parseLinear throws when no supported media file is
                                        // present, which aborts the whole InLine instead of
                                        // falling through to another Creative.
                                        if (creativeLinear == null) creativeLinear = parseLinear(parser)
                                        else skipElement(parser)
                                    }
                                    "CompanionAds" -> {
                                        // A null from parseCompanionAds leaves creativeCompanion
                                        // empty, so a later CompanionAds in the same Creative is
                                        // still parsed.
                                        if (creativeCompanion == null) creativeCompanion = parseCompanionAds(parser)
                                        else skipElement(parser)
                                    }
                                    else -> skipElement(parser)
                                }
                            }
                            // Linear and companion are chosen independently across creatives, so a
                            // linear from the first creative can be paired with a companion from
                            // the second.
                            if (creativeLinear != null && parsedLinear == null) parsedLinear = creativeLinear
                            if (creativeCompanion != null && parsedCompanion == null) parsedCompanion = creativeCompanion
                        } else if (parser.eventType == XmlPullParser.START_TAG) {
                            skipElement(parser)
                        }
                    }
                }
                else -> skipElement(parser)
            }
        }

        // The exception propagates out of parseAd, so later Ad elements are not tried.
        val linear = parsedLinear ?: throw VastParseException("No Linear creative found in InLine")
        return InLine(
            ParsedVast(
                mediaUrl = linear.mediaUrl,
                durationMs = linear.durationMs,
                skipOffsetMs = linear.skipOffsetMs,
                clickUrl = linear.clickUrl,
                impressionUrls = impressionUrls,
                trackingUrls = linear.trackingUrls,
                companion = parsedCompanion,
                verifications = verifications,
            )
        )
    }

    private fun parseLinear(parser: XmlPullParser): LinearData {
        parser.require(XmlPullParser.START_TAG, null, "Linear")
        // Attributes must be read while the cursor is on this START_TAG; the value is converted
        // only after the loop, once Duration is known, whatever order the children come in.
        val skipoffsetAttr = parser.getAttributeValue(null, "skipoffset")
        // Stays 0 when no Duration element is present.
        var durationMs = 0L
        var mediaUrl: String? = null
        var clickUrl: String? = null
        val trackingUrls = linkedMapOf<TrackingEvent, MutableList<String>>()

        while (parser.next() != XmlPullParser.END_TAG && parser.eventType != XmlPullParser.END_DOCUMENT) {
            if (parser.eventType != XmlPullParser.START_TAG) continue
            when (parser.name) {
                "Duration" -> durationMs = parseDuration(readText(parser))
                "MediaFiles" -> {
                    parser.require(XmlPullParser.START_TAG, null, "MediaFiles")
                    var bestUrl: String? = null
                    var bestArea = 0
                    // Picks the supported file with the largest width times height. The first
                    // supported file is taken even with area 0, and a tie keeps the earlier one.
                    // Example: 640x360 (230400) followed by 1280x720 (921600) selects the second.
                    while (parser.next() != XmlPullParser.END_TAG &&
                        parser.eventType != XmlPullParser.END_DOCUMENT
                    ) {
                        if (parser.eventType == XmlPullParser.START_TAG && parser.name == "MediaFile") {
                            // Attributes are read before readText, which moves the cursor off the
                            // start tag.
                            val type = parser.getAttributeValue(null, "type") ?: ""
                            val w = parser.getAttributeValue(null, "width")?.toIntOrNull() ?: 0
                            val h = parser.getAttributeValue(null, "height")?.toIntOrNull() ?: 0
                            val url = readText(parser).trim()
                            // Type must equal a set entry exactly, so a value with parameters or
                            // different letter case is ignored.
                            if (type in SUPPORTED_MIME_TYPES && url.isNotEmpty()) {
                                val area = w * h
                                if (area > bestArea || bestUrl == null) {
                                    bestUrl = url
                                    bestArea = area
                                }
                            }
                        } else if (parser.eventType == XmlPullParser.START_TAG) {
                            skipElement(parser)
                        }
                    }
                    // Each MediaFiles block overwrites mediaUrl, so with several blocks the last
                    // one decides, even when it held no supported file.
                    mediaUrl = bestUrl
                }
                "VideoClicks" -> clickUrl = parseVideoClicks(parser, trackingUrls)
                "TrackingEvents" -> parseTrackingEvents(parser, trackingUrls)
                else -> skipElement(parser)
            }
        }

        // Throwing here makes parseInLine, and so resolveChain, fail for this document.
        if (mediaUrl == null) throw VastParseException("No supported media file found in Linear")

        // -1 marks the absence of a usable skip offset.
        val skipOffsetMs = when {
            skipoffsetAttr == null -> -1L
            skipoffsetAttr.trim().endsWith('%') -> {
                // A percentage that is not a whole number, such as 12.5%, yields -1 through an
                // early return with the values gathered so far.
                val pct = skipoffsetAttr.trim().dropLast(1).toLongOrNull() ?: return LinearData(
                    mediaUrl, durationMs, -1L, clickUrl, trackingUrls,
                )
                // Example: skipoffset 25% with durationMs 30000 gives 25 * 30000 / 100 = 7500;
                // without a Duration element the result is 0.
                pct * durationMs / 100L
            }
            else -> {
                // Any other form is read as a time value by parseDuration, and a negative result
                // collapses to -1.
                val ms = parseDuration(skipoffsetAttr.trim())
                if (ms < 0) -1L else ms
            }
        }

        return LinearData(
            mediaUrl = mediaUrl,
            durationMs = durationMs,
            skipOffsetMs = skipOffsetMs,
            clickUrl = clickUrl,
            trackingUrls = trackingUrls,
        )
    }

    /**
     * Returns the first non-empty ClickThrough and appends every non-empty ClickTracking URL to
     * the caller's map under CLICK.
     */
    private fun parseVideoClicks(
        parser: XmlPullParser,
        trackingUrls: LinkedHashMap<TrackingEvent, MutableList<String>>,
    ): String? {
        parser.require(XmlPullParser.START_TAG, null, "VideoClicks")
        var clickUrl: String? = null
        while (parser.next() != XmlPullParser.END_TAG && parser.eventType != XmlPullParser.END_DOCUMENT) {
            if (parser.eventType != XmlPullParser.START_TAG) continue
            when (parser.name) {
                "ClickThrough" -> if (clickUrl == null) {
                    clickUrl = readText(parser).trim().takeIf { it.isNotEmpty() }
                } else skipElement(parser)
                "ClickTracking" -> {
                    val url = readText(parser).trim()
                    if (url.isNotEmpty()) {
                        trackingUrls.getOrPut(TrackingEvent.CLICK) { mutableListOf() }.add(url)
                    }
                }
                else -> skipElement(parser)
            }
        }
        return clickUrl
    }

    /**
     * Appends into the caller's map rather than returning one, so repeated TrackingEvents blocks
     * accumulate and duplicate URLs are kept.
     */
    private fun parseTrackingEvents(
        parser: XmlPullParser,
        trackingUrls: LinkedHashMap<TrackingEvent, MutableList<String>>,
    ) {
        parser.require(XmlPullParser.START_TAG, null, "TrackingEvents")
        while (parser.next() != XmlPullParser.END_TAG && parser.eventType != XmlPullParser.END_DOCUMENT) {
            if (parser.eventType != XmlPullParser.START_TAG) continue
            if (parser.name != "Tracking") { skipElement(parser); continue }
            // Event names match case-sensitively; unrecognised events and empty URLs are dropped,
            // but readText has already consumed the element either way.
            val eventName = parser.getAttributeValue(null, "event")
            val url = readText(parser).trim()
            val event = when (eventName) {
                "start" -> TrackingEvent.START
                "firstQuartile" -> TrackingEvent.FIRST_QUARTILE
                "midpoint" -> TrackingEvent.MIDPOINT
                "thirdQuartile" -> TrackingEvent.THIRD_QUARTILE
                "complete" -> TrackingEvent.COMPLETE
                "pause" -> TrackingEvent.PAUSE
                "resume" -> TrackingEvent.RESUME
                "mute" -> TrackingEvent.MUTE
                "unmute" -> TrackingEvent.UNMUTE
                "skip" -> TrackingEvent.SKIP
                "creativeView" -> TrackingEvent.CREATIVE_VIEW
                else -> null
            }
            if (event != null && url.isNotEmpty()) {
                trackingUrls.getOrPut(event) { mutableListOf() }.add(url)
            }
        }
    }

    /**
     * Uses the first Companion with a non-empty HTMLResource. A Companion without one leaves
     * companion null so the next Companion is tried, and once one is found the rest are skipped.
     */
    private fun parseCompanionAds(parser: XmlPullParser): ParsedCompanion? {
        parser.require(XmlPullParser.START_TAG, null, "CompanionAds")
        var companion: ParsedCompanion? = null

        while (parser.next() != XmlPullParser.END_TAG && parser.eventType != XmlPullParser.END_DOCUMENT) {
            if (parser.eventType != XmlPullParser.START_TAG) continue
            when (parser.name) {
                "Companion" -> if (companion == null) {
                    parser.require(XmlPullParser.START_TAG, null, "Companion")
                    // Missing or non-numeric dimensions become 0.
                    val width = parser.getAttributeValue(null, "width")?.toIntOrNull() ?: 0
                    val height = parser.getAttributeValue(null, "height")?.toIntOrNull() ?: 0
                    var html: String? = null
                    var clickThroughUrl: String? = null
                    val companionTrackingUrls = linkedMapOf<TrackingEvent, MutableList<String>>()
                    while (parser.next() != XmlPullParser.END_TAG &&
                        parser.eventType != XmlPullParser.END_DOCUMENT
                    ) {
                        if (parser.eventType != XmlPullParser.START_TAG) continue
                        // Only HTMLResource is read as content; other resource kinds fall through
                        // to skipElement.
                        when (parser.name) {
                            "HTMLResource" -> {
                                if (html == null) {
                                    html = readText(parser).trim().takeIf { it.isNotEmpty() }
                                } else skipElement(parser)
                            }
                            "CompanionClickThrough" -> {
                                if (clickThroughUrl == null) {
                                    clickThroughUrl = readText(parser).trim().takeIf { it.isNotEmpty() }
                                } else skipElement(parser)
                            }
                            "CompanionClickTracking" -> {
                                val url = readText(parser).trim()
                                if (url.isNotEmpty()) {
                                    companionTrackingUrls.getOrPut(TrackingEvent.CLICK) { mutableListOf() }.add(url)
                                }
                            }
                            "TrackingEvents" -> parseTrackingEvents(parser, companionTrackingUrls)
                            else -> skipElement(parser)
                        }
                    }

                    // No non-empty HTMLResource found — treat this companion as absent
                    companion = if (html == null) {
                        null
                    } else {
                        ParsedCompanion(
                            html = html,
                            width = width,
                            height = height,
                            clickUrl = clickThroughUrl,
                            trackingUrls = companionTrackingUrls,
                        )
                    }
                } else skipElement(parser)
                else -> skipElement(parser)
            }
        }

        return companion
    }

    /**
     * A Verification is kept only when it has a non-empty JavaScriptResource; vendor may be null.
     */
    private fun parseAdVerifications(parser: XmlPullParser): List<VastVerification> {
        parser.require(XmlPullParser.START_TAG, null, "AdVerifications")
        val list = mutableListOf<VastVerification>()
        while (parser.next() != XmlPullParser.END_TAG && parser.eventType != XmlPullParser.END_DOCUMENT) {
            if (parser.eventType != XmlPullParser.START_TAG) continue
            if (parser.name != "Verification") { skipElement(parser); continue }
            parser.require(XmlPullParser.START_TAG, null, "Verification")
            val vendor = parser.getAttributeValue(null, "vendor")
            var jsUrl: String? = null
            var apiFramework: String? = null
            var params: String? = null
            while (parser.next() != XmlPullParser.END_TAG && parser.eventType != XmlPullParser.END_DOCUMENT) {
                if (parser.eventType != XmlPullParser.START_TAG) continue
                when (parser.name) {
                    "JavaScriptResource" -> {
                        // If several JavaScriptResource elements appear, the last one overwrites
                        // both apiFramework and the URL.
                        apiFramework = parser.getAttributeValue(null, "apiFramework")
                        jsUrl = readText(parser).trim().takeIf { it.isNotEmpty() }
                    }
                    "VerificationParameters" -> params = readText(parser).trim().takeIf { it.isNotEmpty() }
                    else -> skipElement(parser)
                }
            }
            if (jsUrl != null) {
                list.add(VastVerification(vendor = vendor, jsResourceUrl = jsUrl, apiFramework = apiFramework, verificationParameters = params))
            }
        }
        return list
    }

    /**
     * Expects the cursor on a START_TAG and leaves it on that element's END_TAG. For an empty
     * element, next() already lands on the END_TAG, so an empty string comes back without moving
     * further; next() reports CDATA content as TEXT.
     */
    private fun readText(parser: XmlPullParser): String {
        if (parser.next() != XmlPullParser.TEXT) return ""
        val text = parser.text ?: ""
        parser.nextTag() // advance to END_TAG
        return text
    }

    /**
     * Consumes a whole subtree: depth counts open tags from the current START_TAG, and the loop
     * stops on the END_TAG that closes it, where the caller's loop expects the cursor.
     */
    private fun skipElement(parser: XmlPullParser) {
        // Starting from any other event would make the depth count meaningless, so the call is
        // rejected.
        if (parser.eventType != XmlPullParser.START_TAG) throw XmlPullParserException("skip called on non-START_TAG")
        var depth = 1
        while (depth != 0) {
            when (parser.next()) {
                XmlPullParser.END_TAG -> depth--
                XmlPullParser.START_TAG -> depth++
            }
        }
    }

    companion object {
        /**
         * Exact MIME strings accepted when parseLinear picks a MediaFile.
         */
        private val SUPPORTED_MIME_TYPES = setOf("video/mp4", "video/3gpp", "video/webm")
        /**
         * Number of wrapper hops allowed past the initial document before resolveChain fails.
         */
        private const val MAX_WRAPPER_DEPTH = 5
    }
}
