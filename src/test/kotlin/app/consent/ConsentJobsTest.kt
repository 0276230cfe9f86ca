/*
 * Drives the consent flow under Robolectric. The consent layer is an AlertDialog answered by
 * clicking its buttons, the flow's result arrives through a callback stored in result, and the
 * test checks the shared ConsentStore's state after idling the main looper. Further tests cover
 * state read from the IAB preference keys, a stored user id that is withheld without consent, and
 * first-party data refreshing targeting.
 */
package app.consent

import android.app.Activity
import android.app.AlertDialog
import android.os.Looper
import app.config.ConfigParser
import app.consent.jobs.AppComponent
import app.consent2.CheckAndOpenConsent
import app.consent2.ConsentManagerWrapper
import app.consent2.ForceOpenConsent
import app.consent2.OptableManager
import com.evvirex.sdk.MVSDK
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.test.runTest
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class ConsentJobsTest {
    private val context = RuntimeEnvironment.getApplication()
    private val app = AppComponent(context)
    /**
     * The wrapper below is built on this same store, so both see one state.
     */
    private val store = app.consentStore.value
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * initialize runs once for each test, because JUnit makes a fresh instance per test.
     */
    private val wrapper = ConsentManagerWrapper(store).apply { initialize(context, "code", "cmp.example", "app") }
    private var result: Boolean? = null

    @After
    fun tearDown() {
        // MVSDK.targeting is global, so the email set by one test must be cleared or it carries
        // into the others.
        MVSDK.targeting.firstPartyData.email = null
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * result is cleared first, so a callback that never runs shows up as null.
     */
    private fun run(open: suspend () -> Unit) {
        result = null
        wrapper.scope.launch { open() }
        // Idling lets posted work, such as showing the dialog, run before the test looks at it.
        idle()
    }

    private fun check() = run { CheckAndOpenConsent(wrapper, { result = it }, activity)() }

    private fun answer(button: Int): AlertDialog {
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        dialog.getButton(button).performClick()
        idle()
        // The dialog is returned so a later check can tell whether a new one appeared.
        return dialog
    }

    @Test
    fun consentLayerShowsOnlyWhileNoChoiceIsStored() {
        check()
        val dialog = answer(AlertDialog.BUTTON_POSITIVE)
        assertEquals(true, result)
        assertTrue(store.state.value.hasSignals)
        assertTrue(store.state.value.allowsDeviceAccess())

        // Once a choice is stored, check reports true without a new dialog, because the latest
        // dialog is still the first one.
        check()
        assertEquals(true, result)
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun forcedConsentLayerAlwaysShows() {
        check()
        val first = answer(AlertDialog.BUTTON_POSITIVE)

        // Forcing shows a new dialog even though a choice is already stored.
        run { ForceOpenConsent(wrapper, { result = it }, activity)() }
        assertNotSame(first, answer(AlertDialog.BUTTON_NEGATIVE))
        // A refusal still reports true to the callback, but device access is then denied.
        assertEquals(true, result)
        assertFalse(store.state.value.allowsDeviceAccess())
    }

    @Test
    fun resetClearsTheChoiceAndAsksAgain() {
        check()
        val first = answer(AlertDialog.BUTTON_POSITIVE)

        // What MVSDK.resetConsent does.
        wrapper.cmpManager!!.resetConsentManagementData()
        (wrapper.consentStore as ConsentStore).updatePurposesAccess(null)
        (wrapper.consentStore as ConsentStore).updateCompleted(false)
        idle()
        assertFalse(store.state.value.hasSignals)

        check()
        assertNotSame(first, answer(AlertDialog.BUTTON_POSITIVE))
        assertEquals(true, result)
    }

    @Test
    fun consentStateFollowsTheIabKeys() {
        // Purpose consents of 0111 refuse purpose one, so device access is denied even though a TC
        // string is present.
        AppComponent.createPrefs(context).edit()
            .putInt("IABTCF_gdprApplies", 1)
            .putString("IABTCF_PurposeConsents", "0111")
            .putString("IABTCF_TCString", "tc")
            .putString("IABGPP_HDR_Version", "1")
            .putString("IABGPP_HDR_Sections", "7_8")
            .putString("IABGPP_GppSID", "7")
            .commit()
        idle()
        val state = store.state.value
        assertEquals(1, state.subjectToGdpr)
        assertEquals("tc", state.tcfString)
        // The version "1" reads as 1.0, and the sections "7_8" are split at the underscore.
        assertEquals(1.0, state.gppVersion)
        assertEquals(listOf(7, 8), state.gppSections)
        assertEquals(listOf(7), state.gppSids)
        assertFalse(state.allowsDeviceAccess())
    }

    @Test
    fun userIdIsKeptAndWithheldWithoutConsent() {
        val ids = app.userIdStore.value
        val id = ids.getMmid()
        // The id is 36 characters long, and a second component over the same preferences returns
        // the same id, so the id is persisted.
        assertEquals(36, id!!.length)
        assertEquals(id, AppComponent(context).userIdStore.value.getMmid())

        AppComponent.createPrefs(context).edit()
            .putInt("IABTCF_gdprApplies", 1).putString("IABTCF_PurposeConsents", "0").commit()
        idle()
        // After idling lets it see the preference change, the same store withholds the id.
        assertNull(ids.getMmid())
    }

    @Test
    fun firstPartyDataRefreshesOptableTargeting() = runTest {
        // Unconfined runs the refresh inline, so its results are ready as soon as it returns
        // inside runTest.
        val manager = OptableManager(dispatcher = Dispatchers.Unconfined)
        manager.initialize(
            context,
            ConfigParser.parseConfig(
                JSONObject("""{"sellerId":"s","optable_tenant":"t","optable_origin":"o","optable_host":"h"}""")
            ),
        )
        // No first-party data has been set yet, so there are no segments.
        assertTrue(manager.segments.isEmpty())

        MVSDK.targeting.firstPartyData.email = "Jane@Example.com"
        manager.refreshOptableData()

        // One email gives exactly one segment, with id email, and exactly one eid.
        val segment = JSONObject(manager.segments.single()).getJSONArray("segment").getJSONObject(0)
        assertEquals("email", segment.getString("id"))
        assertEquals("optable.co/email", JSONObject(manager.eids.single()).getString("source"))
    }
}
