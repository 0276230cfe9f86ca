/*
 * Wraps one Open Measurement ad session, for either an HTML display ad in a WebView or a native
 * video ad with VAST verification scripts. One init method must run, once, before events mean
 * anything; it creates the AdSession and its AdEvents, plus MediaEvents for video. The event
 * methods check those fields and skip the SDK call when they are null, so calls before init or
 * after finish only log. finishSession ends the SDK session and clears all three fields, which
 * allows a new init.
 */
package omid;

import android.view.View;
import android.webkit.WebView;

import com.iab.omid.library.mediavine.adsession.AdEvents;
import com.iab.omid.library.mediavine.adsession.AdSession;
import com.iab.omid.library.mediavine.adsession.AdSessionConfiguration;
import com.iab.omid.library.mediavine.adsession.AdSessionContext;
import com.iab.omid.library.mediavine.adsession.CreativeType;
import com.iab.omid.library.mediavine.adsession.FriendlyObstructionPurpose;
import com.iab.omid.library.mediavine.adsession.ImpressionType;
import com.iab.omid.library.mediavine.adsession.Owner;
import com.iab.omid.library.mediavine.adsession.Partner;
import com.iab.omid.library.mediavine.adsession.VerificationScriptResource;
import com.iab.omid.library.mediavine.adsession.media.InteractionType;
import com.iab.omid.library.mediavine.adsession.media.MediaEvents;
import com.iab.omid.library.mediavine.adsession.media.PlayerState;
import com.iab.omid.library.mediavine.adsession.media.Position;
import com.iab.omid.library.mediavine.adsession.media.VastProperties;

import org.jetbrains.annotations.NotNull;

import app.ad.model.TrackingEvent;
import app.log.Logger;
import app.vast.VastVerification;

import ad.core.ComponentType;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import kotlin.NoWhenBranchMatchedException;

public final class OmidSession {

    /**
     * Identifies the integration to the SDK; reused for every session this object creates.
     */
    public final Partner partner;
    /**
     * Non-null between an init call and finishSession; its presence makes a second init throw.
     */
    public AdSession adSession;
    public AdEvents adEvents;
    /**
     * Set only by initVideoSession, so in display sessions all media-event methods skip their SDK
     * calls.
     */
    public MediaEvents mediaEvents;

    /**
     * Log message builders, handed to Logger.debug as lambdas or method references.
     */
    public static final String initDisplayLabel(String contentUrl) {
        return "initDisplayAdSession: contentUrl=" + contentUrl;
    }

    public static final String displayAdLoadedLabel() {
        return "displayAdLoaded";
    }

    public static final String initVideoLabel(List verifications, String contentUrl) {
        return "initVideoAdSession: verifications=" + verifications.size() + ", contentUrl=" + contentUrl;
    }

    public static final String videoLoadedLabel(boolean isSkippable) {
        return "videoAdLoaded: isSkippable=" + isSkippable;
    }

    public static final String videoStartedLabel(float duration, float volume) {
        return "videoAdStarted: duration=" + duration + ", volume=" + volume;
    }

    public static final String trackVideoEventLabel(TrackingEvent event) {
        return "trackVideoEvent: event=" + event;
    }

    public static final String playerStateLabel(boolean isFullscreen) {
        return "trackPlayerStateChange: isFullscreen=" + isFullscreen;
    }

    public static final String registerAdViewLabel(View view) {
        return "registerAdView: view=" + view;
    }

    public static final String startSessionLabel() {
        return "startAdSession";
    }

    public static final String registerImpressionLabel() {
        return "registerImpression";
    }

    public static final String addObstructionLabel(View view, ComponentType componentType, String description) {
        return "addObstruction: view=" + view.getClass().getSimpleName() + " purpose=" + componentType + ", description=" + description;
    }

    public static final String finishSessionLabel() {
        return "stopAdSession";
    }

    public OmidSession(Partner partner) {
        this.partner = partner;
    }

    public final void initDisplaySession(WebView v) {
        Logger.debug(() -> initDisplayLabel(null));
        // A second init without finishSession in between throws instead of replacing the live
        // session.
        if (this.adSession != null) {
            throw new IllegalStateException("AdSession already initialized");
        } else {
            // HTML display creative, impression counted on one rendered pixel, native layer owning
            // impressions, no media-events owner, verification scripts not isolated.
            AdSessionConfiguration config = AdSessionConfiguration.createAdSessionConfiguration(
                    CreativeType.HTML_DISPLAY, ImpressionType.ONE_PIXEL,
                    Owner.NATIVE, null, false
            );
            // The SDK measures the given WebView; no content URL is passed.
            AdSessionContext context = AdSessionContext.createHtmlAdSessionContext(
                    this.partner, v, null, ""
            );
            var adSession = AdSession.createAdSession(config, context);
            // AdEvents is bound to the new session before the session field is published.
            this.adEvents = AdEvents.createAdEvents(adSession);
            this.adSession = adSession;
        }
    }

    public final void initVideoSession(List<VastVerification> verifications, String omidScript) {
        Logger.debug(() -> initVideoLabel(verifications, null));
        if (this.adSession != null) {
            throw new IllegalStateException("AdSession already initialized");
        } else {
            // Video creative with the native layer owning both impression and media events.
            var config = AdSessionConfiguration.createAdSessionConfiguration(
                    CreativeType.VIDEO, ImpressionType.ONE_PIXEL, Owner.NATIVE,
                    Owner.NATIVE, false
            );
            var scripts = new ArrayList<VerificationScriptResource>();
            // A verification whose URL is malformed is dropped without error; e.g. three
            // verifications with one bad URL yield two scripts.
            for (VastVerification verification : verifications) {
                VerificationScriptResource verificationScriptResource;
                try {
                    verificationScriptResource = VerificationScriptResource.createVerificationScriptResourceWithParameters(
                            verification.vendor, new URL(verification.jsResourceUrl), verification.verificationParameters
                    );
                } catch (MalformedURLException e) {
                    verificationScriptResource = null;
                }
                if (verificationScriptResource != null) {
                    scripts.add(verificationScriptResource);
                }
            }
            // omidScript is the SDK script content supplied by the caller; content URL and custom
            // reference data are left null.
            var context = AdSessionContext.createNativeAdSessionContext(
                    this.partner, omidScript, scripts, null, null
            );
            var adSession = AdSession.createAdSession(config, context);
            this.adEvents = AdEvents.createAdEvents(adSession);
            // Only video sessions get MediaEvents, which trackVideoEvent and the player-state call
            // depend on.
            this.mediaEvents = MediaEvents.createMediaEvents(adSession);
            this.adSession = adSession;
        }
    }

    /**
     * Ignored when no init has run; the SDK session only starts here, not at init.
     */
    public final void startSession() {
        Logger.debug(OmidSession::startSessionLabel);
        var adSession = this.adSession;
        if (adSession != null) {
            adSession.start();
        }
    }

    public final void registerImpression() {
        Logger.debug(OmidSession::registerImpressionLabel);
        var adEvents = this.adEvents;
        if (adEvents != null) {
            adEvents.impressionOccurred();
        }
    }

    public final void notifyLoaded() {
        Logger.debug(OmidSession::displayAdLoadedLabel);
        var adEvents = this.adEvents;
        if (adEvents != null) {
            adEvents.loaded();
        }
    }

    /**
     * Skip offset is in seconds and used only for skippable media; both variants mark autoplay as
     * true and a standalone position.
     */
    public final void notifyVideoLoaded(boolean isSkippable, float skipOffsetSec) {
        Logger.debug(() -> videoLoadedLabel(isSkippable));
        VastProperties properties;
        if (isSkippable) {
            properties = VastProperties.createVastPropertiesForSkippableMedia(
                    skipOffsetSec, true, Position.STANDALONE
            );
        } else {
            properties = VastProperties.createVastPropertiesForNonSkippableMedia(
                    true, Position.STANDALONE
            );
        }
        var adEvents = this.adEvents;
        if (adEvents != null) {
            adEvents.loaded(properties);
        }
    }

    /**
     * Duration arrives in whole seconds and is widened to float; volume is reported as full, 1.0.
     */
    public final void notifyVideoStarted(long durationSec) {
        Logger.debug(() -> videoStartedLabel(durationSec, 1.0f));
        var mediaEvents = this.mediaEvents;
        if (mediaEvents != null) {
            mediaEvents.start((float) durationSec, 1.0f);
        }
    }

    public final void trackVideoEvent(TrackingEvent event) {
        Logger.debug(() -> trackVideoEventLabel(event));
        // Each listed event maps to one MediaEvents call; a value with no case here makes no SDK
        // call.
        switch (event) {
            case SKIP:
                var skipEvents = this.mediaEvents;
                if (skipEvents != null) {
                    skipEvents.skipped();
                }
                break;
            case FIRST_QUARTILE:
                var mediaEvents1 = this.mediaEvents;
                if (mediaEvents1 != null) {
                    mediaEvents1.firstQuartile();
                }
                break;
            case MIDPOINT:
                var mediaEvents2 = this.mediaEvents;
                if (mediaEvents2 != null) {
                    mediaEvents2.midpoint();
                }
                break;
            case THIRD_QUARTILE:
                var mediaEvents3 = this.mediaEvents;
                if (mediaEvents3 != null) {
                    mediaEvents3.thirdQuartile();
                }
                break;
            case COMPLETE:
                var mediaEvents4 = this.mediaEvents;
                if (mediaEvents4 != null) {
                    mediaEvents4.complete();
                }
                break;
            // Mute and unmute map to volume 0.0 and 1.0; intermediate volumes are never reported.
            case MUTE:
                var mediaEvents5 = this.mediaEvents;
                if (mediaEvents5 != null) {
                    mediaEvents5.volumeChange(0.0f);
                }
                break;
            case UNMUTE:
                var mediaEvents6 = this.mediaEvents;
                if (mediaEvents6 != null) {
                    mediaEvents6.volumeChange(1.0f);
                }
                break;
            case PAUSE:
                var mediaEvents7 = this.mediaEvents;
                if (mediaEvents7 != null) {
                    mediaEvents7.pause();
                }
                break;
            case RESUME:
                var mediaEvents8 = this.mediaEvents;
                if (mediaEvents8 != null) {
                    mediaEvents8.resume();
                }
                break;
            case CLICK:
                var mediaEvents9 = this.mediaEvents;
                if (mediaEvents9 != null) {
                    mediaEvents9.adUserInteraction(InteractionType.CLICK);
                }
                break;
        }
    }

    /**
     * Always reports the normal player state; the log records fullscreen as false.
     */
    public final void notifyPlayerState() {
        Logger.debug(() -> playerStateLabel(false));
        PlayerState state = PlayerState.NORMAL;
        var mediaEvents = this.mediaEvents;
        if (mediaEvents != null) {
            mediaEvents.playerStateChange(state);
        }
    }

    /**
     * Tells the SDK which view holds the ad; ignored when no session exists.
     */
    public final void registerAdView(View adView) {
        Logger.debug(() -> registerAdViewLabel(adView));
        var adSession = this.adSession;
        if (adSession != null) {
            adSession.registerAdView(adView);
        }
    }

    public final void addObstruction(View v, ComponentType componentType, @NotNull String description) {
        final String loggedDescription = description;
        Logger.debug(() -> addObstructionLabel(v, componentType, loggedDescription));
        FriendlyObstructionPurpose friendlyObstructionPurpose;
        // Maps the component kind to the SDK purpose; a kind with no case throws
        // NoWhenBranchMatchedException even when no session exists.
        switch (componentType) {
            case CLOSE_BUTTON:
                friendlyObstructionPurpose = FriendlyObstructionPurpose.CLOSE_AD;
                break;
            case CONTROLS:
                friendlyObstructionPurpose = FriendlyObstructionPurpose.VIDEO_CONTROLS;
                break;
            case OTHER:
                friendlyObstructionPurpose = FriendlyObstructionPurpose.OTHER;
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        var adSession = this.adSession;
        if (adSession != null) {
            // An empty description is sent to the SDK as null; the log line keeps the original
            // empty text.
            if (!(description.length() > 0)) {
                description = null;
            }

            adSession.addFriendlyObstruction(v, friendlyObstructionPurpose, description);
        }
    }

    public final void finishSession() {
        Logger.debug(OmidSession::finishSessionLabel);

        var adSession = this.adSession;
        if (adSession != null) {
            adSession.finish();
        }

        // Fields are cleared even when no session existed, so an init can follow.
        this.adSession = null;
        this.adEvents = null;
        this.mediaEvents = null;
    }
}
