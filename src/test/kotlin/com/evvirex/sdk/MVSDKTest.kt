package com.evvirex.sdk

import android.app.AlertDialog
import android.util.Log
import app.errors.VastJsonException
import app.errors.VastMissingDataException
import app.errors.VastResponseException
import com.evvirex.sdk.adunit.interstitial.InterstitialAdUnit
import com.evvirex.sdk.adunit.interstitial.InterstitialAdUnitListener
import com.evvirex.sdk.adunit.interstitial.InterstitialAdUnitParams
import com.evvirex.sdk.adunit.params.AdMediaType
import com.evvirex.sdk.error.AdError
import config.ConfigRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog

/** MVSDK's own calls: initialize and its failures, the consent calls, as an app makes them. */
@RunWith(RobolectricTestRunner::class)
class MVSDKTest : StandInSdkTest() {

    @Test
    fun initializeReportsReadyOnceAndIgnoresARepeatedCall() {
        MVSDK.setLogLevel(LogLevel.INFO)
        val answers = startInitialize()
        // a second call, while the first runs and after it, is ignored: its listener is never called
        val whileRunning = startInitialize("other")
        await { answers.isNotEmpty() }
        val afterwards = startInitialize("other")
        idleFor(1)
        Thread.sleep(300)
        idleFor(1)

        assertEquals(listOf<AdError?>(null), answers)
        assertEquals(emptyList<AdError?>(), whileRunning + afterwards)
        assertTrue(MVSDK.isInitialized)
        assertEquals(listOf("/app/android/news.json"), server.received.filter { it.startsWith("/app/") })
        assertTrue(ShadowLog.getLogsForTag("MVSDK").any { it.type == Log.INFO && it.msg == "Evvirex SDK is ready." })
    }

    @Test
    fun failuresAreReportedAndTheCallCanBeRetried() {
        fun failure(): Throwable? {
            val answers = initialize()
            idleFor(1)
            assertEquals(1, answers.size)
            assertFalse(MVSDK.isInitialized)
            return answers.single()!!.exception
        }
        // an empty slug fails at once, on the caller's thread
        var empty: AdError? = null
        MVSDK.initialize(activity, "", object : OnSdkInitializationListener {
            override fun onInitialized(adError: AdError?) { empty = adError }
        })
        assertEquals("Failed to initialize SDK, slug is empty", empty!!.message)

        // unreachable, not JSON (the OM script stands for it), and without a sellerId
        ConfigRepository.configHost = "http://127.0.0.1:1"
        assertTrue(failure() is VastMissingDataException)
        ConfigRepository.configHost = "${server.baseUrl}/omsdk.js?"
        assertTrue(failure() is VastJsonException)
        ConfigRepository.configHost = server.baseUrl
        server.configExtras.put("sellerId", "")
        assertTrue(failure() is VastResponseException)

        // ads refuse to load until the SDK is initialized
        val unit = InterstitialAdUnit()
        var loadError: AdError? = null
        unit.listener = object : InterstitialAdUnitListener {
            override fun onAdLoaded() = Unit
            override fun onAdFailed(adError: AdError) { loadError = adError }
            override fun onAdClicked() = Unit
            override fun onAdClosed() = Unit
            override fun onImpressionRecorded() = Unit
        }
        unit.loadAd(activity, InterstitialAdUnitParams(AdMediaType.BANNER))
        assertEquals("SDK is not initialized", loadError!!.message)

        server.configExtras.remove("sellerId")
        assertEquals(listOf<AdError?>(null), initialize())
        assertTrue(MVSDK.isInitialized)
    }

    @Test
    fun consentCallsShowTheLayerTheConfigEnables() {
        server.configExtras.put("cmCMPEnabled", true).put("cm_cmp_code_id", "standin-cmp")
        MVSDK.forceRegulation = "GDPR"
        initialize()
        val cmp = MVSDK.sdkComponent.consentManagerLazy.value.cmpManager!!
        assertEquals("standin-cmp", cmp.urlConfig.id)
        assertEquals("GDPR", cmp.urlConfig.forceRegulation)

        val results = mutableListOf<Boolean>()
        fun accept(button: Int = AlertDialog.BUTTON_POSITIVE): AlertDialog {
            await { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
            return ShadowAlertDialog.getLatestAlertDialog().apply {
                getButton(button).performClick()
            }
        }
        fun settled(count: Int) = await { results.size == count }

        MVSDK.checkAndPresentConsentIfNeeded(activity) { results += it }
        val first = accept()
        settled(1)
        // the choice is stored: no layer, the check still succeeds
        MVSDK.checkAndPresentConsentIfNeeded(activity) { results += it }
        settled(2)
        assertSame(first, ShadowAlertDialog.getLatestAlertDialog())

        MVSDK.presentConsentDialog(activity) { results += it }
        val forced = accept(AlertDialog.BUTTON_NEGATIVE)
        settled(3)
        assertNotSame(first, forced)
        // the refusal is what is stored
        assertEquals(false, (MVSDK.sdkComponent.appComponentLazy.value.consentStore.value as app.consent.ConsentStore).state.value.purposesAccess)

        MVSDK.resetConsent()
        MVSDK.checkAndPresentConsentIfNeeded(activity) { results += it }
        assertNotSame(forced, accept())
        settled(4)
        assertEquals(listOf(true, true, true, true), results)
    }

    @Test
    fun consentCallsAnswerFalseWithoutACmp() {
        initialize()
        var shown: Boolean? = null
        MVSDK.checkAndPresentConsentIfNeeded(activity) { shown = it }
        assertEquals(false, shown)
        MVSDK.resetConsent()
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }
}
