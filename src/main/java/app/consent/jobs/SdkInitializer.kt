package app.consent.jobs

import android.content.Context
import app.config.Configuration
import app.consent2.AdUnitLoader
import app.consent2.ConsentManagerWrapper
import app.consent2.UserIdResetter
import app.consent2.ConsentTimeout
import app.consent2.OptableManager
import app.consent2.ScriptLoader
import app.errors.VastResponseException
import activity.ActivityHostImpl
import app.log.Logger
import adrequest.S2sConfig
import ads2.AdapterInitializer
import ads2.DefaultAdapterInitializer
import ads2.MobileAdsInitializer
import com.evvirex.sdk.MVSDK
import com.evvirex.sdk.OnSdkInitializationListener
import config.ConfigLoader
import config.ConfigRepository
import impression.ImpressionTrackerFactory
import impression.SeedKeyProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import sdk.context.SdkContext

/**
 * Internal SDK implementation. Not exported to consumers.
 *
 * Lazily wires the SDK's components and runs the initialization sequence.
 */
internal class SdkInitializer(context: Context) {
    internal val appContext = context.applicationContext

    /**
     * Set only by initialize. The lazies that read configuration (newSdk, newTracker,
     * newAdFetcher, newBeacon, and a call to renderedCheck) throw if used before initialize has
     * assigned it.
     */
    lateinit var configuration: Configuration

    private val configHolderLazy = lazy { newConfigHolder() }

    internal val loaderLazy = lazy { newRequestor(this) }

    private val attributionLazy = lazy { newAttribution(this) }
    private val repositoryLazy = lazy { newFetcher(this) }

    /**
     * Built eagerly while the instance is constructed, so configHolderLazy and repositoryLazy must
     * be declared above this line. Otherwise their fields are still null here. Building it also
     * forces both of them.
     */
    private val fetcher: ConfigLoader = ConfigLoader(repositoryLazy.value)

    internal val stateStoreLazy = lazy { newStateStore() }

    internal val adLoaderLazy = lazy { newAdLoader(this) }
    val storageLazy = lazy { newStorage(this) }

    private val eventRouterLazy = lazy { newEventRouter(this) }

    private val clockLazy = lazy { newClock() }
    /**
     * The lambda is created eagerly but reads configuration only when it is invoked. It touches
     * adLoaderLazy only when the CMP is enabled with a non-blank code id, because &&
     * short-circuits.
     */
    private val renderedCheck = newRenderedCheck(this)

    private val sdkLazy = lazy { newSdk(this) }
    private val sendHandlerLazy = lazy { newSendHandler(this) }

    /**
     * With SupervisorJob, a failing consent collector does not cancel the other collectors.
     */
    val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    internal val pixelSenderLazy = lazy { newPixelSender(this) }

    private val trackerLazy = lazy { newTracker(this) }

    private val sessionComponentsLazy = lazy { newSessionComponents(this) }

    private val sinkLazy = lazy { newSink(this) }

    private val adFetcherLazy = lazy { newAdFetcher(this) }

    internal val launcherLazy = lazy { newLauncher(this) }

    private val beaconLazy = lazy { newBeacon(this) }

    internal val schedulerLazy = lazy { newScheduler(this) }
    /**
     * Created eagerly in a fixed order, MobileAdsInitializer first. getDelegates returns this same
     * list.
     */
    internal val delegates = listOf(MobileAdsInitializer(), DefaultAdapterInitializer())

    /** Initializes for [slug] and reports the outcome to [listener] (sdk.init.SdkInitializer). */
    suspend fun initializeSdk(slug: String, listener: OnSdkInitializationListener) =
        sdk.init.SdkInitializer(slug, listener).run()

    suspend fun initialize(slug: String) {
        // A null config aborts initialize before any consent, analytics or tracking setup runs.
        configuration = fetcher.load(slug) ?: throw VastResponseException("Failed to retrieve SDK configuration")

        if (configuration.cmCmpEnabled && configuration.cmCmpCodeId.isNotBlank()) {
            // Same condition as renderedCheck. cmpManager can only be non-null after this call.
            adLoaderLazy.value.initialize(appContext, configuration.cmCmpCodeId, configuration.cmDomain, storageLazy.value.deviceInfo.value.appId)
        }

        // Must run after the CMP initialization above, or renderedCheck sees no cmpManager and
        // stores false.
        storageLazy.value.consentStore.value.updateCmpExpected(renderedCheck())

        // Runs for the life of scope and does not block initialize. Null emissions are skipped.
        scope.launch { resetUserIdOnAccessLoss() }

        scope.launch { refreshAdIdOnAccess() }

        scope.launch { refreshAppSetIdOnAccess() }

        // Mobile Ads and OM activation, the mraid.js and OM scripts, Optable's initialize.
        launchStartupJobs(scope)

        // Register Optable listener if configured
        if (configuration.optableTenant.isNotEmpty() &&
            configuration.optableOrigin.isNotEmpty() &&
            configuration.optableHost.isNotEmpty()
        ) {
            // Registered only when all three Optable fields are non-empty. Each call to initialize
            // adds another listener.
            MVSDK.targeting.firstPartyData.addOnChangedListener {
                onFirstPartyDataChanged()
            }
        }

        // A blank mitUrl leaves network monitoring off, and launcherLazy is not created here.
        if (configuration.mitUrl.isBlank()) {
            Logger.warn { "IMPRESSION TRACKING DISABLED — no mit_url in remote config. Evvirex impression beacons will NOT be sent." }
        } else {
            launcherLazy.value.startNetworkMonitoring(appContext)
        }
    }

    private fun onFirstPartyDataChanged() {
        val optableManager = stateStoreLazy.value
        // Locks on the OptableManager instance, so the client check and the refresh happen
        // together with respect to other code locking on it.
        synchronized(optableManager) {
            // Only refresh once the Optable client exists
            if (optableManager.client != null) {
                optableManager.refreshOptableData()
            }
        }
    }

    fun getDelegates(): List<AdapterInitializer> = delegates

    fun newConfigHolder(): MetricsHolder = MetricsHolder()

    fun newRequestor(q: SdkInitializer): ScriptLoader = ScriptLoader(q.configHolderLazy.value.eventCounter, q.appContext)

    fun newAttribution(q: SdkInitializer): ActivityHostImpl = ActivityHostImpl(q.appContext)

    fun newFetcher(q: SdkInitializer): ConfigRepository = ConfigRepository(q.configHolderLazy.value.eventCounter)


    fun newStateStore(): OptableManager = OptableManager()
    fun newStorage(q: SdkInitializer): AppComponent = AppComponent(q.appContext)


    fun newAdLoader(q: SdkInitializer): ConsentManagerWrapper = ConsentManagerWrapper(q.storageLazy.value.consentStore.value)


    fun newEventRouter(q: SdkInitializer): AdModule = AdModule(q.storageLazy.value, q.stateStoreLazy.value)
    fun newClock(): S2sConfig = S2sConfig()
    /**
     * Reads q.configuration on every call, so its result follows the current configuration.
     */
    fun newRenderedCheck(q: SdkInitializer): () -> Boolean = {
        val config = q.configuration
        config.cmCmpEnabled && config.cmCmpCodeId.isNotBlank()
            && q.adLoaderLazy.value.cmpManager != null
    }

    fun newSdk(q: SdkInitializer): AdRuntime = AdRuntime(
        q.configuration,
        q.configHolderLazy.value.eventCounter,
        q.eventRouterLazy.value.adCoordinator.value,
        q.stateStoreLazy.value,
        q.clockLazy.value,
        q.trackerLazy.value,
        q.sendHandlerLazy.value,
    )

    fun newSendHandler(q: SdkInitializer): ConsentTimeout = ConsentTimeout(q.storageLazy.value.consentStore.value, q.renderedCheck)
    fun newPixelSender(q: SdkInitializer): UserIdResetter = UserIdResetter(
        q.storageLazy.value.consentStore.value,
        q.storageLazy.value.userIdStore.value
    )

    fun newTracker(q: SdkInitializer): SdkContext =
        SdkContext(q.configuration, q.storageLazy.value.trackerSource.value, q.storageLazy.value.userIdStore.value)

    fun newSessionComponents(q: SdkInitializer): AdRequestFactory {
        return AdRequestFactory(
            q.storageLazy.value.deviceInfo.value,
            q.storageLazy.value.consentHelper.value,
            q.storageLazy.value.trackerSource.value,
            q.storageLazy.value.analyticsSource.value,
            q.storageLazy.value.trackerFactory.value,
            q.configHolderLazy.value.metricsSink
        )
    }

    fun newSink(q: SdkInitializer): AdActivityFactory = AdActivityFactory(
        q.storageLazy.value.trackerSource.value,
        q.sessionComponentsLazy.value.requestFactory,
        q.storageLazy.value.analyticsSource.value,
        q.configHolderLazy.value.metricsSink,
        q.sessionComponentsLazy.value.lazyFactory.value,
        q.attributionLazy.value,
        q.loaderLazy.value
    )

    fun newAdFetcher(q: SdkInitializer): NetworkModule = NetworkModule(
        q.configuration,
        q.storageLazy.value.consentStore.value
    )

    /**
     * Uses its own scope, so cancelling the class's scope does not stop it.
     */
    fun newLauncher(q: SdkInitializer): SeedKeyProvider = SeedKeyProvider(
        q.configHolderLazy.value.eventCounter,
        CoroutineScope(SupervisorJob() + Dispatchers.IO)
    )

    /**
     * Forcing beaconLazy also creates launcherLazy, even when monitoring was never started.
     */
    fun newBeacon(q: SdkInitializer): ImpressionTrackerFactory = ImpressionTrackerFactory(q.configuration, q.launcherLazy.value)

    /**
     * Forces sdkLazy, adFetcherLazy and beaconLazy, which all need configuration, so this is only
     * usable after initialize.
     */
    fun newScheduler(q: SdkInitializer): AdUnitLoader = AdUnitLoader(
        q.sdkLazy.value.lazyBridge.value,
        q.adFetcherLazy.value.bannerLoader.value,
        q.adFetcherLazy.value.interstitialLoader.value,
        q.adFetcherLazy.value.rewardLoader.value,
        q.sdkLazy.value.lazyRouterFactory.value,
        q.sinkLazy.value.lazyActivityFactory.value,
        q.loaderLazy.value,
        q.beaconLazy.value
    )
}
