/*
 * Drives the SDK through one complete ad sequence from a single activity. onCreate builds the
 * banner view and starts initialization, and a successful initialization starts the consent check.
 * The consent callback then loads the banner and the interstitial together. The interstitial
 * presents itself as soon as it loads, and only its close starts loading the rewarded ad, which
 * also presents itself on load, so the two fullscreen ads never overlap. Every listener call goes
 * through log, which appends to events and writes to the platform log, so events is the ordered
 * record a host such as RunExample reads.
 */
package example

import android.os.Bundle
import android.util.Log
import android.widget.LinearLayout
import androidx.core.app.ComponentActivity
import com.evvirex.sdk.LogLevel
import com.evvirex.sdk.MVSDK
import com.evvirex.sdk.OnSdkInitializationListener
import com.evvirex.sdk.adunit.banner.BannerAdUnit
import com.evvirex.sdk.adunit.banner.BannerAdUnitListener
import com.evvirex.sdk.adunit.banner.BannerAdUnitParams
import com.evvirex.sdk.adunit.interstitial.InterstitialAdUnit
import com.evvirex.sdk.adunit.interstitial.InterstitialAdUnitListener
import com.evvirex.sdk.adunit.interstitial.InterstitialAdUnitParams
import com.evvirex.sdk.adunit.params.AdMediaType
import com.evvirex.sdk.adunit.params.AdPosition
import com.evvirex.sdk.adunit.params.AdSize
import com.evvirex.sdk.adunit.params.AdUnitType
import com.evvirex.sdk.adunit.rewarded.RewardedAdUnit
import com.evvirex.sdk.adunit.rewarded.RewardedAdUnitListener
import com.evvirex.sdk.adunit.rewarded.RewardedAdUnitParams
import com.evvirex.sdk.error.AdError

/**
 * The example app: initializes the SDK, asks for consent, then loads and shows a banner, an
 * interstitial and a rewarded ad, logging each listener call.
 */
class ExampleActivity : ComponentActivity() {
    /** What happened, in order. */
    val events = mutableListOf<String>()

    /**
     * lateinit because the banner is a view built in onCreate, where the activity can serve as its
     * context; reading it before onCreate throws UninitializedPropertyAccessException.
     */
    private lateinit var banner: BannerAdUnit
    /**
     * The fullscreen units take no context when built; the activity is passed only to loadAd and
     * present.
     */
    private val interstitial = InterstitialAdUnit()
    private val rewarded = RewardedAdUnit()

    private fun log(event: String) {
        events += event
        Log.i("Example", event)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        banner = BannerAdUnit(this)
        setContentView(LinearLayout(this).apply { addView(banner) })
        MVSDK.setLogLevel(LogLevel.INFO)
        // Only a null adError counts as success; on failure the chain stops after logging, so no
        // ad is loaded and events holds only the initialized line.
        MVSDK.initialize(this, SLUG, object : OnSdkInitializationListener {
            override fun onInitialized(adError: AdError?) {
                log("initialized: ${adError?.message ?: "ok"}")
                if (adError == null) askForConsent()
            }
        })
    }

    /**
     * Runs the loads whether or not the dialog was shown; shown only goes into the log.
     */
    private fun askForConsent() = MVSDK.checkAndPresentConsentIfNeeded(this) { shown ->
        log("consent: dialog shown=$shown")
        // The loads are posted with runOnUiThread so the banner view is touched on the main
        // thread, whatever thread the consent callback runs on.
        runOnUiThread {
            loadBanner()
            loadInterstitial()
        }
    }

    private fun loadBanner() {
        // The listener is set before loadAd so that no callback from this load can be missed.
        banner.listener = object : BannerAdUnitListener {
            override fun onAdLoaded() = log("banner: loaded")
            override fun onAdFailed(adError: AdError) = log("banner: failed: ${adError.message}")
            override fun onAdClosed() = log("banner: closed")
            override fun onImpressionRecorded() = log("banner: impression")
            override fun onAdClicked() = log("banner: clicked")
        }
        banner.loadAd(BannerAdUnitParams(AdUnitType.BannerType.Adhesion(), AdPosition.BOTTOM, AdSize.BANNER, AdMediaType.BANNER))
    }

    private fun loadInterstitial() {
        interstitial.listener = object : InterstitialAdUnitListener {
            override fun onAdLoaded() {
                log("interstitial: loaded, ready=${interstitial.isReady()}")
                // present is posted to the main thread because this callback makes no assumption
                // about its own thread.
                runOnUiThread { interstitial.present(this@ExampleActivity) }
            }
            override fun onAdFailed(adError: AdError) = log("interstitial: failed: ${adError.message}")
            override fun onAdClicked() = log("interstitial: clicked")
            override fun onAdClosed() {
                log("interstitial: closed")
                // Chaining from onAdClosed keeps the rewarded ad from loading while the
                // interstitial is on screen; onAdFailed does not chain, so a failed interstitial
                // means the rewarded ad never loads.
                loadRewarded()
            }
            override fun onImpressionRecorded() = log("interstitial: impression")
        }
        interstitial.loadAd(this, InterstitialAdUnitParams(AdMediaType.VIDEO))
    }

    private fun loadRewarded() {
        rewarded.listener = object : RewardedAdUnitListener {
            override fun onAdLoaded() {
                log("rewarded: loaded")
                runOnUiThread { rewarded.present(this@ExampleActivity) }
            }
            override fun onAdFailed(adError: AdError) = log("rewarded: failed: ${adError.message}")
            override fun onAdClicked() = log("rewarded: clicked")
            // This is the last callback of a full run; RunExample stops waiting once it sees this
            // line.
            override fun onAdClosed() = log("rewarded: closed")
            override fun onImpressionRecorded() = log("rewarded: impression")
            override fun onRewardEarned() = log("rewarded: reward earned")
        }
        rewarded.loadAd(this, RewardedAdUnitParams(AdMediaType.VIDEO))
    }

    /**
     * The units are destroyed before super.onDestroy, while the activity is still alive, and this
     * happens even for units that never loaded.
     */
    override fun onDestroy() {
        banner.destroy()
        interstitial.destroy()
        rewarded.destroy()
        super.onDestroy()
    }

    companion object {
        const val SLUG = "example-site"
    }
}
