/*
 * Serves as the SDK's hand-written dependency graph. Each component sits in a lazy whose factory
 * method receives this instance and forces the lazies it needs, so the first use of one piece can
 * build a chain of others. Few members are built during construction: configLoader (which forces
 * fetchersLazy and configRepositoryLazy), cmpExpectedCheck, scope and adapterInitializers.
 * initialize must finish its config load before anything that reads configuration is forced. It
 * then records whether a CMP is expected, launches the consent watchers and startup jobs, and
 * optionally hooks up Optable and impression network monitoring.
 */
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
internal class SdkComponent(context: Context) {
    /**
     * Every factory method passes this application context, never the constructor's argument, to
     * the components it builds.
     */
    internal val appContext = context.applicationContext

    /**
     * Set only by initialize. The lazies that read configuration (newAdRuntime, newSdkContext,
     * newNetworkModule, newImpressionTrackerFactory, and a call to cmpExpectedCheck) throw if used
     * before initialize has assigned it.
     */
    lateinit var configuration: Configuration

    /**
     * There is one Fetchers per component, so the script loader, config repository, ad runtime and
     * seed key provider share one HttpFetcher, and both request factories share one
     * RedirectFetcher.
     */
    private val fetchersLazy = lazy { newFetchers() }

    /**
     * Internal because launchStartupJobs loads the scripts through it; the same instance also goes
     * to the ad activity factory and the ad unit loader.
     */
    internal val scriptLoaderLazy = lazy { newScriptLoader(this) }

    private val activityHostLazy = lazy { newActivityHost(this) }
    private val configRepositoryLazy = lazy { newConfigRepository(this) }

    /**
     * Built eagerly while the instance is constructed, so fetchersLazy and configRepositoryLazy
     * must be declared above this line. Otherwise their fields are still null here. Building it
     * also forces both of them.
     */
    private val configLoader: ConfigLoader = ConfigLoader(configRepositoryLazy.value)

    /**
     * Internal so that launchStartupJobs can initialize it. onFirstPartyDataChanged, newAdModule
     * and newAdRuntime force the same lazy, so all of them work on one OptableManager.
     */
    internal val optableManagerLazy = lazy { newOptableManager() }

    /**
     * Forcing this also forces appComponentLazy, because newConsentManager reads the app
     * component's consent store.
     */
    internal val consentManagerLazy = lazy { newConsentManager(this) }
    /**
     * Public. The consent jobs reach adIdInfo and appSetInfo through it, and most factories take
     * their shared app-level objects from its nested lazies.
     */
    val appComponentLazy = lazy { newAppComponent(this) }

    private val adModuleLazy = lazy { newAdModule(this) }

    private val s2sConfigLazy = lazy { newS2sConfig() }
    /**
     * The lambda is created eagerly but reads configuration only when it is invoked. It touches
     * consentManagerLazy only when the CMP is enabled with a non-blank code id, because &&
     * short-circuits.
     */
    private val cmpExpectedCheck = newCmpExpectedCheck(this)

    private val adRuntimeLazy = lazy { newAdRuntime(this) }
    private val consentTimeoutLazy = lazy { newConsentTimeout(this) }

    /**
     * With SupervisorJob, a failing consent collector does not cancel the other collectors.
     */
    val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    /**
     * Internal because resetUserIdOnAccessLoss reads it and its consentStore directly.
     */
    internal val userIdResetterLazy = lazy { newUserIdResetter(this) }

    private val sdkContextLazy = lazy { newSdkContext(this) }

    private val adRequestFactoryLazy = lazy { newAdRequestFactory(this) }

    private val adActivityFactoryLazy = lazy { newAdActivityFactory(this) }

    private val networkModuleLazy = lazy { newNetworkModule(this) }

    /**
     * Internal. initialize forces it only when mitUrl is not blank, while
     * newImpressionTrackerFactory forces it unconditionally.
     */
    internal val seedKeyProviderLazy = lazy { newSeedKeyProvider(this) }

    private val impressionTrackerFactoryLazy = lazy { newImpressionTrackerFactory(this) }

    internal val adUnitLoaderLazy = lazy { newAdUnitLoader(this) }
    /**
     * Created eagerly in a fixed order, MobileAdsInitializer first. getAdapterInitializers returns
     * this same list.
     */
    internal val adapterInitializers = listOf(MobileAdsInitializer(), DefaultAdapterInitializer())

    /** Initializes for [slug] and reports the outcome to [listener] (sdk.init.SdkInitializer). */
    suspend fun initializeSdk(slug: String, listener: OnSdkInitializationListener) =
        sdk.init.SdkInitializer(slug, listener).run()

    /**
     * Suspends for at least the config load, then launches the watchers and startup jobs into
     * scope without awaiting them. A second call reassigns configuration and launches a second set
     * alongside the first.
     */
    suspend fun initialize(slug: String) {
        // A null config aborts initialize before any consent, analytics or tracking setup runs.
        configuration = configLoader.load(slug) ?: throw VastResponseException("Failed to retrieve SDK configuration")

        // For example, when cmCmpEnabled is true but cmCmpCodeId holds only spaces, this is
        // skipped, and cmpExpectedCheck then yields false because it tests the same two values
        // first.
        if (configuration.cmCmpEnabled && configuration.cmCmpCodeId.isNotBlank()) {
            // Same condition as cmpExpectedCheck. cmpManager can only be non-null after this call.
            consentManagerLazy.value.initialize(appContext, configuration.cmCmpCodeId, configuration.cmDomain, appComponentLazy.value.appInfo.value.appId)
        }

        // Must run after the CMP initialization above, or cmpExpectedCheck sees no cmpManager and
        // stores false.
        appComponentLazy.value.consentStore.value.updateCmpExpected(cmpExpectedCheck())

        // Runs for the life of scope and does not block initialize. Null emissions are skipped.
        scope.launch { resetUserIdOnAccessLoss() }

        // The three watchers run concurrently on Dispatchers.IO, in no set order relative to each
        // other or to launchStartupJobs below.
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
                // Runs synchronously on the thread that reports the targeting change.
                onFirstPartyDataChanged()
            }
        }

        // A blank mitUrl leaves network monitoring off, and seedKeyProviderLazy is not created here.
        if (configuration.mitUrl.isBlank()) {
            Logger.warn { "IMPRESSION TRACKING DISABLED — no mit_url in remote config. Evvirex impression beacons will NOT be sent." }
        } else {
            // This is the first use of seedKeyProviderLazy on this path; the impression tracker
            // factory later receives this same provider.
            seedKeyProviderLazy.value.startNetworkMonitoring(appContext)
        }
    }

    private fun onFirstPartyDataChanged() {
        // Forced before the lock is taken. Kotlin's default lazy is itself synchronized, so
        // concurrent changes still get a single manager.
        val optableManager = optableManagerLazy.value
        // Locks on the OptableManager instance, so the client check and the refresh happen
        // together with respect to other code locking on it.
        synchronized(optableManager) {
            // Only refresh once the Optable client exists
            if (optableManager.client != null) {
                optableManager.refreshOptableData()
            }
        }
    }

    fun getAdapterInitializers(): List<AdapterInitializer> = adapterInitializers

    fun newFetchers(): Fetchers = Fetchers()

    /**
     * Reads no configuration, so it can be built before initialize; the script URLs come from
     * configuration only when launchStartupJobs calls loadScripts.
     */
    fun newScriptLoader(component: SdkComponent): ScriptLoader = ScriptLoader(component.fetchersLazy.value.httpFetcher, component.appContext)

    fun newActivityHost(component: SdkComponent): ActivityHostImpl = ActivityHostImpl(component.appContext)

    /**
     * Reads no configuration. This matters because construction forces it through configLoader
     * before initialize can assign one.
     */
    fun newConfigRepository(component: SdkComponent): ConfigRepository = ConfigRepository(component.fetchersLazy.value.httpFetcher)


    fun newOptableManager(): OptableManager = OptableManager()
    fun newAppComponent(component: SdkComponent): AppComponent = AppComponent(component.appContext)


    /**
     * The wrapper gets the app component's consent store, the same store that initialize writes
     * the CMP expectation to.
     */
    fun newConsentManager(component: SdkComponent): ConsentManagerWrapper = ConsentManagerWrapper(component.appComponentLazy.value.consentStore.value)


    fun newAdModule(component: SdkComponent): AdModule = AdModule(component.appComponentLazy.value, component.optableManagerLazy.value)
    fun newS2sConfig(): S2sConfig = S2sConfig()
    /**
     * Reads component.configuration on every call, so its result follows the current configuration.
     */
    fun newCmpExpectedCheck(component: SdkComponent): () -> Boolean = {
        val config = component.configuration
        config.cmCmpEnabled && config.cmCmpCodeId.isNotBlank()
            && component.consentManagerLazy.value.cmpManager != null
    }

    /**
     * Reads configuration and forces the fetchers, ad module, Optable manager, S2S config, SDK
     * context and consent timeout, so the first runtime use builds much of the graph.
     */
    fun newAdRuntime(component: SdkComponent): AdRuntime = AdRuntime(
        component.configuration,
        component.fetchersLazy.value.httpFetcher,
        component.adModuleLazy.value.adCoordinator.value,
        component.optableManagerLazy.value,
        component.s2sConfigLazy.value,
        component.sdkContextLazy.value,
        component.consentTimeoutLazy.value,
    )

    /**
     * Receives the check lambda itself rather than its result, so each invocation re-evaluates the
     * CMP condition against the configuration current at that moment.
     */
    fun newConsentTimeout(component: SdkComponent): ConsentTimeout = ConsentTimeout(component.appComponentLazy.value.consentStore.value, component.cmpExpectedCheck)
    fun newUserIdResetter(component: SdkComponent): UserIdResetter = UserIdResetter(
        component.appComponentLazy.value.consentStore.value,
        component.appComponentLazy.value.userIdStore.value
    )

    /**
     * Throws before initialize. It receives the same userIdStore instance as UserIdResetter.
     */
    fun newSdkContext(component: SdkComponent): SdkContext =
        SdkContext(component.configuration, component.appComponentLazy.value.deviceInfo.value, component.appComponentLazy.value.userIdStore.value)

    fun newAdRequestFactory(component: SdkComponent): AdRequestFactory {
        return AdRequestFactory(
            component.appComponentLazy.value.appInfo.value,
            component.appComponentLazy.value.adIdInfo.value,
            component.appComponentLazy.value.deviceInfo.value,
            component.appComponentLazy.value.deviceCapabilities.value,
            component.appComponentLazy.value.locationFinder.value,
            component.fetchersLazy.value.redirectFetcher
        )
    }

    /**
     * Takes both requestFactory and the value of lazyFactory from the request factory, so building
     * it forces that inner lazy as well.
     */
    fun newAdActivityFactory(component: SdkComponent): AdActivityFactory = AdActivityFactory(
        component.appComponentLazy.value.deviceInfo.value,
        component.adRequestFactoryLazy.value.requestFactory,
        component.appComponentLazy.value.deviceCapabilities.value,
        component.fetchersLazy.value.redirectFetcher,
        component.adRequestFactoryLazy.value.lazyFactory.value,
        component.activityHostLazy.value,
        component.scriptLoaderLazy.value
    )

    /**
     * Takes configuration directly; newAdUnitLoader then forces its banner, interstitial and
     * reward loader lazies one by one.
     */
    fun newNetworkModule(component: SdkComponent): NetworkModule = NetworkModule(
        component.configuration,
        component.appComponentLazy.value.consentStore.value
    )

    /**
     * Uses its own scope, so cancelling the class's scope does not stop it.
     */
    fun newSeedKeyProvider(component: SdkComponent): SeedKeyProvider = SeedKeyProvider(
        component.fetchersLazy.value.httpFetcher,
        CoroutineScope(SupervisorJob() + Dispatchers.IO)
    )

    /**
     * Forcing impressionTrackerFactoryLazy also creates seedKeyProviderLazy, even when monitoring
     * was never started.
     */
    fun newImpressionTrackerFactory(component: SdkComponent): ImpressionTrackerFactory = ImpressionTrackerFactory(component.configuration, component.seedKeyProviderLazy.value)

    /**
     * Forces adRuntimeLazy, networkModuleLazy and impressionTrackerFactoryLazy, which all need
     * configuration, so this is only usable after initialize.
     */
    fun newAdUnitLoader(component: SdkComponent): AdUnitLoader = AdUnitLoader(
        component.adRuntimeLazy.value.lazyBridge.value,
        component.networkModuleLazy.value.bannerLoader.value,
        component.networkModuleLazy.value.interstitialLoader.value,
        component.networkModuleLazy.value.rewardLoader.value,
        component.adRuntimeLazy.value.lazyRouterFactory.value,
        component.adActivityFactoryLazy.value.lazyActivityFactory.value,
        component.scriptLoaderLazy.value,
        component.impressionTrackerFactoryLazy.value
    )
}
