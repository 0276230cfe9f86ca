/*
 * Checks the consent rules at three levels. The first is a pure check of which ConsentState values
 * allow device access. The second is how ConsentStore and ConsentTimeout react to completion. The
 * third is how a device-access flow clears the stored user id when consent is withdrawn. Every
 * test builds its own ConsentStore over the same Robolectric application preferences, so raw
 * IABTCF keys written to prefs are what the stores react to.
 */
package app.consent

import app.consent.jobs.AppComponent
import app.consent.model.ConsentFilters
import app.consent.model.ConsentState
import app.consent2.DeviceAccessFlow
import app.consent2.ConsentTimeout
import app.consent2.DeviceAccessCollector
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import app.consent2.UserIdResetter

@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class ConsentRulesTest {
    private val context = RuntimeEnvironment.getApplication()
    private val prefs = AppComponent.createPrefs(context)

    /**
     * Builds a ConsentState with every other field null or empty, so each assertion varies a
     * single signal. The defaults describe a user with signals present and no GDPR, US privacy or
     * CMP expectation; any consent JSON goes through ConsentFilters.parse.
     */
    private fun state(
        hasSignals: Boolean = true,
        gdpr: Int? = null,
        purposes: String? = null,
        usp: String? = null,
        cmpExpected: Boolean = false,
        consentJson: String? = null,
    ) = ConsentState(
        hasSignals, gdpr, purposes, null, usp, null, listOf(), null, listOf(), cmpExpected, null,
        ConsentFilters.parse(consentJson),
    )

    @Test
    fun allowsDeviceAccessMeansPersonalisationAllowed() {
        assertTrue(state().allowsDeviceAccess())
        assertTrue(state(gdpr = 1, purposes = "1").allowsDeviceAccess())
        // GDPR applying with no purpose string denies access, and so does a purpose string of "0".
        assertFalse(state(gdpr = 1).allowsDeviceAccess())
        assertFalse(state(gdpr = 0, purposes = "0").allowsDeviceAccess())
        // Missing signals while a CMP is expected deny access.
        assertFalse(state(hasSignals = false, cmpExpected = true).allowsDeviceAccess())
        // The two US privacy strings differ only in their third character, and that character
        // alone flips the result.
        assertFalse(state(usp = "1YYN").allowsDeviceAccess())
        assertTrue(state(usp = "1YNN").allowsDeviceAccess())
        // A usnat section with SaleOptOut 2 denies access, while an empty usnat section leaves it
        // allowed.
        assertFalse(state(consentJson = """{"usnat":{"SaleOptOut":2}}""").allowsDeviceAccess())
        assertTrue(state(consentJson = """{"usnat":{}}""").allowsDeviceAccess())
    }

    @Test
    fun readStateTakesCompletionAsSignalsAndGdprZero() {
        // A fresh store reports no signals and an unknown GDPR flag. After updateCompleted(true)
        // it reports signals and takes GDPR as 0.
        val store = ConsentStore(prefs)
        assertFalse(store.state.value.hasSignals)
        assertNull(store.state.value.subjectToGdpr)
        store.updateCompleted(true)
        assertTrue(store.state.value.hasSignals)
        assertEquals(0, store.state.value.subjectToGdpr)
    }

    @Test
    fun consentTimeoutWaitsOnceUpToTheSharedDeadline() = runTest {
        val store = ConsentStore(prefs)
        // The clock is the test scheduler's virtual time, so the 10 000 ms wait passes at once.
        // The second await adds nothing because that deadline has already been reached.
        val timeout = ConsentTimeout(store, { true }, 10_000L, clock = { testScheduler.currentTime })
        timeout.awaitConsent()
        assertEquals(10_000L, testScheduler.currentTime)
        timeout.awaitConsent()
        assertEquals(10_000L, testScheduler.currentTime)

        // Once completion is stored, or when the predicate returns false, awaiting adds no virtual
        // time.
        store.updateCompleted(true)
        ConsentTimeout(store, { true }, 10_000L, clock = { testScheduler.currentTime }).awaitConsent()
        ConsentTimeout(ConsentStore(prefs), { false }).awaitConsent()
        assertEquals(10_000L, testScheduler.currentTime)
    }

    @Test
    fun userIdIsClearedWhenConsentWithdrawsDeviceAccess() = runTest {
        val store = ConsentStore(prefs)
        val ids = UserIdStore(prefs, store)
        val first = ids.getMmid()
        // The Unconfined dispatcher runs the collector eagerly, so each prefs commit below reaches
        // the resetter before the next assertion.
        val job = launch(Dispatchers.Unconfined) {
            DeviceAccessFlow(store.state).distinctUntilChanged().collect(DeviceAccessCollector(UserIdResetter(store, ids)))
        }
        // Writing the IABTCF keys directly imitates a CMP withdrawing purpose 1, and the resetter
        // must then remove the stored id key.
        prefs.edit().putInt("IABTCF_gdprApplies", 1).putString("IABTCF_PurposeConsents", "0").commit()
        assertFalse(prefs.contains("MVSDK_monetizableUserID"))

        // Granting purpose 1 again makes getMmid produce a new id rather than the first one.
        prefs.edit().putString("IABTCF_PurposeConsents", "1").commit()
        assertNotEquals(first, ids.getMmid())
        // runTest waits for its child coroutines, so the endless collector has to be cancelled.
        job.cancel()
    }
}
