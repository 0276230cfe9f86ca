/*
 * Launches the startup work into the given scope as separate coroutines: one per adapter
 * initializer, one that loads the OM SDK and MRAID scripts, and one that initializes Optable.
 */
package app.consent.jobs

import app.consent2.loadScripts
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal fun SdkComponent.launchStartupJobs(coroutineScope: CoroutineScope): Job {
    adapterInitializers.forEach {
        coroutineScope.launch {
            it.initAdapters(appContext)
        }
    }
    coroutineScope.launch {
		// Reads configuration, so initialize must have assigned it first.
		scriptLoaderLazy.value.loadScripts(
            configuration.omSdkJsUrl,
            configuration.mraidJsUrl
        )
	}
    // The returned Job tracks only initialize; the adapter and script launches run concurrently
    // and are not joined by it.
    return coroutineScope.launch {
		optableManagerLazy.value.initialize(
		    appContext,
			configuration
		)
	}
}
