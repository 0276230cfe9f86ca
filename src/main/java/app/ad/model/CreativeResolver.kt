package app.ad.model

import app.auction.IntermediateAd
import app.dispatch.BytesDownloader
import app.dispatch.HttpFetcher
import app.errors.VastParseException
import app.openrtb.Bid
import app.vast.VastParser
import com.evvirex.sdk.adunit.params.AdMediaType
import kotlinx.coroutines.withContext

/**
 * Upper bound for a skip offset that VAST states explicitly.
 */
private const val SKIP_OFFSET_MAX_MS = 30000L
/**
 * The fallback applies only to media strictly longer than this. A duration of exactly 10000 gets
 * no skip.
 */
private const val SKIP_FALLBACK_THRESHOLD_MS = 10000L
private const val SKIP_FALLBACK_MS = 10000L

/**
 * Resolves an [IntermediateAd] into a typed [Ad] by parsing and optionally downloading creative data.
 *
 * Branches on the winning bid's [AdMediaType]: BANNER bids are used as HTML markup directly;
 * NATIVE bids are rejected; the remaining media types are treated as VAST markup, parsed, and
 * the referenced media bytes downloaded before the [VideoCreative] is constructed.
 *
 * Skip-offset resolution applies the following rules in priority order:
 * 1. If VAST explicitly specifies a skip offset (`skipOffsetMs >= 0`), use it, capped to
 *    30 s and the media duration.
 * 2. Rewarded ads are otherwise not skippable (`skipOffsetMs = -1`).
 * 3. If [allowUnspecifiedFallback] is set and the media is longer than 10 s, default to 10 s.
 * 4. Otherwise the video is not skippable (`skipOffsetMs = -1`).
 *
 * @param vastParser Parses the bid's VAST markup.
 * @param httpFetcher Used to download the raw media bytes from the creative's media URL.
 */
public class CreativeResolver(
    private val vastParser: VastParser,
    private val httpFetcher: HttpFetcher
) {
    /**
     * Resolves [intermediate] into a fully-typed [Ad].
     *
     * @param intermediate The intermediate auction result to resolve.
     * @param allowUnspecifiedFallback When true, videos with no explicit VAST skip offset
     *   and duration > 10 s default to a 10 s skip button. Ignored when VAST carries an
     *   explicit skip offset, and for rewarded ads.
     */
    public suspend fun resolve(
        intermediate: IntermediateAd,
        allowUnspecifiedFallback: Boolean
    ): Result<Ad> {

        // A missing bid fails before the media type is examined.
        val bid = intermediate.bid
            ?: return Result.failure(VastParseException("No bid in IntermediateAd"))

        return when (intermediate.mediaType) {

            null -> {
                Result.failure(VastParseException("Unknown media type"))
            }

            AdMediaType.BANNER -> {

                val isRewarded = intermediate.isRewarded
                val markup = bid.markup
                    ?: return Result.failure(VastParseException("Bid contains no valid ad markup"))

                // Banner bids must carry width and height. A null here throws instead of returning
                // a failure.
                Result.success(
                    SingleAd(
                        HtmlCreative(
                            html = markup,
                            width = bid.width!!,
                            height = bid.height!!,
                            clickUrl = null,
                            isRewarded = isRewarded
                        )
                    )
                )
            }

            AdMediaType.NATIVE -> {
                Result.failure(VastParseException("Native not supported"))
            }

            else -> {
                // Every media type other than BANNER and NATIVE is treated as VAST video.
                resolveBid(
                    bid = bid,
                    isRewarded = intermediate.isRewarded,
                    allowUnspecifiedFallback = allowUnspecifiedFallback
                )
            }
        }
    }

    private suspend fun resolveBid(
        bid: Bid,
        isRewarded: Boolean,
        allowUnspecifiedFallback: Boolean
    ): Result<Ad> {
        val markup = bid.markup
            ?: return Result.failure(VastParseException("Bid has no ad markup"))

        // Parse errors are wrapped in VastParseException with the original as cause.
        val vastCreative = vastParser.resolve(markup)
            .getOrElse { th -> return Result.failure(VastParseException(th)) }

        // Download errors are returned as they are, not wrapped in VastParseException.
        val mediaBytes: ByteArray = try {
            withContext(httpFetcher.dispatcher) {
                BytesDownloader(httpFetcher, vastCreative.mediaUrl).download()
            }
        } catch (th: Throwable) {
            return Result.failure(th)
        }

        val durationMs = vastCreative.durationMs
        val skipOffsetMs = vastCreative.skipOffsetMs

        val resolvedSkipOffsetMs = when {
            skipOffsetMs >= 0 -> {
                // The explicit offset wins even for rewarded ads. Example: offset 45000 with
                // duration 20000 gives min(45000, min(30000, 20000)) = 20000. Offset 5000 stays
                // 5000.
                minOf(skipOffsetMs, SKIP_OFFSET_MAX_MS.coerceAtMost(durationMs))
            }
            // This is checked only after the explicit offset, so a VAST offset still makes a
            // rewarded video skippable.
            isRewarded -> {
                -1L
            }
            // Example: a duration of 15000 gives 10000. A duration of 8000 falls through to -1.
            allowUnspecifiedFallback && durationMs > SKIP_FALLBACK_THRESHOLD_MS -> {
                SKIP_FALLBACK_MS.coerceAtMost(durationMs)
            }
            else -> {
                -1L
            }
        }

        // Width and height come from the bid, not the VAST, and may be null.
        val videoCreative = VideoCreative(
            data = mediaBytes,
            durationMs = durationMs,
            skipOffsetMs = resolvedSkipOffsetMs,
            trackingUrls = vastCreative.trackingUrls,
            width = bid.width,
            height = bid.height,
            clickUrl = vastCreative.clickUrl,
            impressionUrls = vastCreative.impressionUrls,
            isRewarded = isRewarded,
            verifications = vastCreative.verifications
        )

        // A companion turns the result into a video followed by an HTML end card.
        val companion = vastCreative.companion
        return Result.success(
            if (companion != null) {
                VideoWithEndCardAd(
                    videoCreative,
                    HtmlCreative(companion.html, companion.width, companion.height, companion.clickUrl, isRewarded),
                    // The companion's creative-view pixels count as end card impressions
                    buildMap {
                        // An event the companion lacks leaves its key absent rather than empty.
                        // Companion events other than these two are dropped.
                        companion.trackingUrls[TrackingEvent.CREATIVE_VIEW]?.let { put(TrackingEvent.IMPRESSION, it) }
                        companion.trackingUrls[TrackingEvent.CLICK]?.let { put(TrackingEvent.CLICK, it) }
                    }
                )
            } else {
                SingleAd(videoCreative)
            }
        )
    }
}
