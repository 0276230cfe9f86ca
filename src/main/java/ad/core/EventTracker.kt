/*
 * EventTracker.handleEvent runs each event through a fixed sequence: once-only impression beacons,
 * click URLs, per-event creative tracking URLs, listener callbacks and OMID notifications. The
 * impressionFired flag is the only state kept between calls. URL firing goes through the companion
 * helpers, which hand work to TrackingPixels rather than waiting for it.
 */
package ad.core

import ads.AdEventListener
import app.ad.model.Ad
import app.ad.model.SingleAd
import app.ad.model.TrackingEvent.CLICK
import app.ad.model.TrackingEvent.IMPRESSION
import app.ad.model.VideoCreative
import app.ad.model.VideoWithEndCardAd
import app.dispatch.TrackingPixelFirer
import app.dispatch.TrackingPixels
import app.log.Logger
import impression.Beacon
import impression.ImpressionTracker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import omid.OmidSession
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Centralized hub that distributes [AdEvent]s to the ad's tracking URLs,
 * the prebid impression tracker, the app-facing listener, and the OMID session.
 */
internal class EventTracker(
    private val ad: Ad,
    private val scope: CoroutineScope,
    private val omidSession: OmidSession?,
    private val impressionUrl: String?,
    private val clickUrl: String?,
    private val impressionTracker: ImpressionTracker?
) {
    /**
     * Flips from false to true once for the tracker's lifetime, so the impression beacons fire at
     * most once even when several triggering events arrive or race across threads.
     */
    private val impressionFired = AtomicBoolean(false)

    fun handleEvent(event: AdEvent, eventListener: AdEventListener?) {
        // Skip, Resume or an IMPRESSION tracking event can each be the trigger. For example,
        // Resume followed by TrackingEvent(IMPRESSION) fires the beacons on Resume only, though
        // the second event still fires its own tracking URLs further down.
        if ((event is SkipEvent || event is ResumeEvent || event is TrackingEvent && event.event == IMPRESSION) && impressionFired.compareAndSet(false, true)) {
            impressionUrl?.let(::fireTrackingUrl)
            impressionTracker?.track(Beacon.PREBID)
            // The creative's own impression URLs (VAST Impression) fire once, with the ad's
            // impression.
            val urls = when (ad) {
                is SingleAd -> ad.creative.impressionUrls
                is VideoWithEndCardAd -> ad.video.impressionUrls
            }

            fireTrackingUrls(urls)
        }

        // This step has no once-only guard, so every ClickEvent or CLICK tracking event fires
        // clickUrl again.
        if ((event is ClickEvent || event is TrackingEvent && event.event === CLICK)) {
            clickUrl?.let { fireTrackingUrl(it) }
        }

        // This branch is exhaustive over the event types. Resume, Skip, Close, Pause and Complete
        // fire no URLs here.
        when (event) {
            is ClickEvent -> {
                // Only ClickEvent adds the creative's own click URL; a CLICK tracking event uses
                // the tracking URL maps below instead.
                val url = when (ad) {
                    is SingleAd -> ad.creative.clickUrl
                    is VideoWithEndCardAd -> ad.video.clickUrl
                }

                if (url != null) {
                    fireTrackingUrl(url)
                }
            }

            is TrackingEvent -> {
                // A null result, from a non-video creative or a missing map key, means nothing is
                // fired.
                val urls = when (ad) {
                    is SingleAd -> {
                        val creative = ad.creative
                        if (creative is VideoCreative) {
                            creative.trackingUrls[event.event]
                        } else {
                            null // Not a video ad, ignore
                        }
                    }

                    is VideoWithEndCardAd -> {
                        // Impression and click are tracked through the end card's URLs
                        when (event.event) {
                            IMPRESSION,
                            CLICK -> {
                                ad.endCardTrackingUrls[event.event]
                            }

                            else -> {
                                ad.video.trackingUrls[event.event]
                            }
                        }
                    }
                }

                if (urls != null) {
                    fireTrackingUrls(urls)
                }
            }

            is ResumeEvent,
            is SkipEvent,
            is CloseEvent,
            is PauseEvent,
            is CompleteEvent -> {}
        }

        if (eventListener != null) {
            // With Main.immediate, the callback runs at once if the caller is already on the main
            // thread and is posted otherwise. Its order relative to the OMID calls below therefore
            // depends on the calling thread.
            scope.launch(Dispatchers.Main.immediate) {
                // These callbacks are not gated by impressionFired, so each Resume or IMPRESSION
                // event calls onImpression.
                when (event) {
                    is ResumeEvent -> {
                        eventListener.onImpression()
                    }

                    is TrackingEvent -> {
                        when (event.event) {
                            IMPRESSION -> eventListener.onImpression()
                            CLICK -> eventListener.onAdClicked()
                            else -> {}
                        }
                    }

                    is ClickEvent -> eventListener.onAdClicked()
                    is SkipEvent -> {}
                    is CloseEvent -> eventListener.onAdClosed()
                    is PauseEvent,
                    is CompleteEvent -> {
                    }
                }
            }
        }

        omidSession?.let {
            when {
                // The duration is passed in whole seconds by integer division, so a 15500 ms video
                // reports 15.
                event is ResumeEvent || event is TrackingEvent && event.event == IMPRESSION -> {
                    it.registerImpression()
                    ad.videoCreative()?.let { video ->
                        it.notifyVideoStarted(video.durationMs / 1000L)
                    }
                }

                // Every other tracking event, CLICK included, goes to trackVideoEvent.
                event is TrackingEvent -> {
                    it.trackVideoEvent(event.event)
                }

                else -> Unit
            }
        }
    }

    companion object {
        /**
         * Each URL gets its own coroutine on TrackingPixels.scope, so this returns without waiting
         * for the request.
         */
        internal fun fireTrackingUrl(url: String) {
            Logger.debug { "Firing tracking URL: $url" }
            TrackingPixels.scope.launch { TrackingPixelFirer(url).fire() }
        }

        /**
         * The whole list is passed to TrackingPixels in a single call.
         */
        internal fun fireTrackingUrls(urls: List<String>) {
            Logger.debug { "Firing tracking URLs: $urls" }
            TrackingPixels.firePixels(urls)
        }
    }
}
