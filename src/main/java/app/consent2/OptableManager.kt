/*
 * Keeps the Optable SDK client and two targeting lists, segments and eids, each holding one JSON
 * text per element. initialize builds the client, clears earlier targeting and then waits in
 * awaitTargeting, which only polls and fills nothing itself. Only loadTargeting fills the lists.
 * It is reached through refreshOptableData, which runs identifyFirstParty first on the manager's
 * own scope, or through lockedRefresh, which runs only when a list is empty. Both take the same
 * mutex. identify and loadTargeting suspend on the SDK's callbacks through IdentifyCallback and
 * TargetingCallback.
 */
package app.consent2

import android.content.Context
import app.config.Configuration
import app.log.Logger
import co.optable.sdk.OptableConfig
import co.optable.sdk.OptableIdentifier
import co.optable.sdk.OptableResult
import co.optable.sdk.OptableSDK
import co.optable.sdk.OptableTargeting
import com.evvirex.sdk.MVSDK
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * sdkFactory receives context, tenant, origin and host in that order; dispatcher is where every
 * coroutine of scope runs.
 */
internal class OptableManager(
    private val sdkFactory: (Context, String, String, String) -> OptableSDK = ::createSdk,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO,
) {
    /**
     * The other methods read this field again on every use and keep no copy, so a later initialize
     * moves all following calls to the new client.
     */
    var client: OptableSDK? = null
        private set
    /**
     * Created on first use. The SupervisorJob keeps one failed job from cancelling the scope for
     * later restarts.
     */
    val scope = lazy { createScope(this) }
    /**
     * Job of the latest refreshOptableData run; cancelling it stops that run at its next
     * suspension point, such as while it waits for the mutex or for an SDK callback.
     */
    private var restartJob: Job? = null
    /**
     * Shared by refreshOptableData and lockedRefresh. Mutex is not reentrant, so nothing called
     * while holding it may take it again.
     */
    private val mutex = Mutex()

    /**
     * Volatile because these lists are written on the dispatcher's threads and read by the polling
     * loop in awaitTargeting.
     */
    @Volatile
    var segments: List<String> = listOf()
        private set

    @Volatile
    var eids: List<String> = listOf()
        private set

    /**
     * Synchronized so that two callers cannot both cancel and replace restartJob at once.
     */
    @Synchronized
    fun refreshOptableData() {
        // With no earlier run this does nothing. A cancelled run still inside withLock releases
        // the mutex as it ends, so the new run waits for it.
        restartJob?.cancel()
        // The mutex keeps a cancelled run and the new run from interleaving identify and targeting
        // calls, so the two lists are only written by one run at a time.
        restartJob = scope.value.launch {
            mutex.withLock {
                // identify runs first so targeting is requested only after the first-party ids are
                // sent. Both catch their own exceptions, so a failed identify does not stop
                // loadTargeting.
                identifyFirstParty()
                loadTargeting()
            }
        }
    }

    suspend fun initialize(context: Context, configuration: Configuration) {
        // If any of tenant, origin or host is empty, client stays unset and awaitTargeting returns at
        // once.
        if (configuration.optableTenant.isEmpty() || configuration.optableOrigin.isEmpty() || configuration.optableHost.isEmpty()) {
            Logger.debug { skippedMessage() }
            return
        }

        // A new SDK is built on every call with a complete configuration, replacing any earlier
        // client.
        val optableSdk = sdkFactory(
            context,
            configuration.optableTenant,
            configuration.optableOrigin,
            configuration.optableHost,
        )
        client = optableSdk
        // The cache and both lists are cleared so awaitTargeting waits for fresh targeting instead
        // of returning lists from an earlier SDK.
        optableSdk.targetingClearCache()
        segments = listOf()
        eids = listOf()

        Logger.debug { initializedMessage(configuration) }

        // With the lists just cleared, this returns before 2000 ms only if a refresh run fills
        // both lists in the meantime.
        awaitTargeting()
    }

    suspend fun awaitTargeting(): Unit {
        val optableSdk = client
        val timeout = 2000L

        if (optableSdk == null) {
            return
        }

        // Targeting is already available, nothing to wait for
        if (segments.isNotEmpty() && eids.isNotEmpty()) {
            return
        }

        withTimeoutOrNull(timeout) {
            // This polls every 100 ms for at most 2000 ms, about 20 checks. Both lists must be
            // non-empty, so a result with segments but no eids waits the full timeout. On timeout
            // it returns normally, with no error.
            while (segments.isEmpty() || eids.isEmpty()) {
                delay(100)
            }
        }
    }

    /**
     * Loads nothing itself. Without a concurrent refresh, a call takes 300 ms plus the 2000 ms
     * wait, 2.3 s in all, and leaves both lists empty.
     */
    suspend fun resetTargeting() {
        // Waits 300 ms, then clears both lists before awaitTargeting runs.
        delay(300)
        client?.targetingClearCache()
        segments = emptyList()
        eids = emptyList()
        awaitTargeting()
    }

    /**
     * Because it waits for the mutex, a refreshOptableData run that has just filled both lists
     * makes this call load nothing.
     */
    suspend fun lockedRefresh() {
        // The mutex serializes callers, so the emptiness check and the load run as one step.
        mutex.withLock {
            // Reloads when either list is empty, not only when both are.
            if (segments.isEmpty() || eids.isEmpty()) {
                loadTargeting()
            }
        }
    }

    /**
     * Reads MVSDK.targeting.firstPartyData at call time, so values set after one refresh are sent
     * by the next.
     */
    suspend fun identifyFirstParty() {
        // Only non-null fields are sent. With none set, identify is still called with an empty
        // list.
        val identifiers = mutableListOf<OptableIdentifier>()

        val email = MVSDK.targeting.firstPartyData.email
        if (email != null)
            identifiers.add(OptableIdentifier.Email(email))

        val phone = MVSDK.targeting.firstPartyData.phone
        if (phone != null)
            identifiers.add(OptableIdentifier.PhoneNumber(phone))

        val postCode = MVSDK.targeting.firstPartyData.postCode
        if (postCode != null)
            identifiers.add(OptableIdentifier.PostalCode(postCode))

        identify(identifiers)
    }

    /**
     * Suspends until IdentifyCallback resumes it; the result is only logged and nothing is stored.
     */
    suspend fun identify(identifiers: List<OptableIdentifier>) {
        try {
            val result = suspendCancellableCoroutine<OptableResult> { cont ->
                client?.identify(identifiers, IdentifyCallback(cont))
            }

            when (result) {
                is OptableResult.Success -> {
                    Logger.debug { identifySucceededMessage() }
                }
                is OptableResult.Error -> {
                    Logger.error { identifyFailedMessage(result) }
                }
            }
        } catch (e: Exception) {
            // Any Exception from the SDK call ends here and is logged, so identify does not throw
            // one to its caller.
            Logger.error { identifyErrorMessage(e) }
        }
    }

    /**
     * On an Error result or an exception, both lists keep their previous values; only a successful
     * parse replaces them.
     */
    suspend fun loadTargeting() {
        try {
            val cachedTargeting = client?.targetingFromCache()

            // A cached result with ortb2Json is used without a network request.
            if (cachedTargeting?.ortb2Json != null) {
                // The parser gives empty lists when the data or eids arrays are missing, so a
                // cached result can still leave awaitTargeting waiting.
                val dataList = TargetingParser.getDataList(cachedTargeting)
                val eidList = TargetingParser.getEidList(cachedTargeting)
                segments = dataList
                eids = eidList
                return
            }

            val result = suspendCancellableCoroutine<OptableResult> { cont ->
                client?.targeting(listOf(), TargetingCallback(cont))
            }

            when (result) {
                is OptableResult.Success -> {
                    // A Success whose data is not OptableTargeting throws ClassCastException here,
                    // and the catch below logs it.
                    val dataList = TargetingParser.getDataList(result.data as OptableTargeting)
                    val eidList = TargetingParser.getEidList(result.data as OptableTargeting)
                    segments = dataList
                    eids = eidList
                    // The message reads the lists just assigned, e.g. Optable targeting fetched: 3
                    // segments, 2 eids.
                    Logger.debug { targetingFetchedMessage(this) }
                }
                is OptableResult.Error -> {
                    Logger.error { targetingFailedMessage(result) }
                }
            }
        } catch (e: Exception) {
            Logger.error { targetingErrorMessage(e) }
        }
    }

    companion object {
        private fun skippedMessage() = "Optable SDK skipped: tenant, origin, and host are required"
        private fun initializedMessage(configuration: Configuration): String {
            return "Optable SDK initialized (host=${configuration.optableHost}, tenant=${configuration.optableTenant}, origin=${configuration.optableOrigin})"
        }
        private fun identifySucceededMessage() = "Optable identify succeeded"
        private fun identifyFailedMessage(result: OptableResult) = "Optable identify failed: ${(result as OptableResult.Error).message}"
        private fun identifyErrorMessage(ex: Exception) = "Optable identify error: ${ex.message}"
        /**
         * Takes the manager as a parameter because companion members have no instance to read the
         * lists from.
         */
        private fun targetingFetchedMessage(targetingManager: OptableManager): String {
            return "Optable targeting fetched: ${
                targetingManager.segments.size
            } segments, ${
                targetingManager.eids.size
            } eids"
        }
        private fun targetingFailedMessage(result: OptableResult) = "Optable targeting failed: ${(result as OptableResult.Error).message}"
        private fun targetingErrorMessage(ex: Exception) = "Optable targeting error: ${ex.message}"

        /**
         * Default sdkFactory; tenant, origin and host go into OptableConfig in the order the
         * factory receives them.
         */
        private fun createSdk(
            context: Context,
            tenant: String,
            origin: String,
            host: String,
        ): OptableSDK = OptableSDK(
            OptableConfig(
                context,
                tenant,
                origin,
                host,
            )
        )

        private fun createScope(targetingManager: OptableManager): CoroutineScope =
            CoroutineScope(targetingManager.dispatcher + SupervisorJob())
    }
}
