package app.consent2

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/**
 * Loads the OM SDK script from [omidContent] and mraid.js from [mraidContent] (the config's
 * omSdkJsUrl and mraidJsUrl) into [ScriptLoader.lastScript] and [ScriptLoader.lastFetched].
 */
internal suspend fun ScriptLoader.ScriptLoadingLambda(
    omidContent: String,
    mraidContent: String,
) = coroutineScope {
        // Both loads start before either is awaited, so they run concurrently.
        val scriptJob = async { loadScript(omidContent, "omid_validation_verification_script_v1.js") }
        val mraidJob = async { loadScript(mraidContent, "mraid.js") }
        // If the first load throws, neither field is assigned.
        lastScript = scriptJob.await()
        lastFetched = mraidJob.await()
}
