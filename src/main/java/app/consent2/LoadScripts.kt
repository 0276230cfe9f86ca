/*
 * Runs both script loads in parallel in a child scope that ends with this call, and stores the
 * results on the ScriptLoader only after the loads finish.
 */
package app.consent2

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/**
 * Loads the OM SDK script from [omSdkJsUrl] and mraid.js from [mraidJsUrl] (the config's
 * omSdkJsUrl and mraidJsUrl) into [ScriptLoader.omidScript] and [ScriptLoader.mraidScript].
 */
internal suspend fun ScriptLoader.loadScripts(
    omSdkJsUrl: String,
    mraidJsUrl: String,
) = coroutineScope {
        // Both loads start before either is awaited, so they run concurrently.
        val omidJob = async { loadScript(omSdkJsUrl, "omid_validation_verification_script_v1.js") }
        // If either child fails, the coroutineScope fails and cancels the other load.
        val mraidJob = async { loadScript(mraidJsUrl, "mraid.js") }
        // If the first load throws, neither field is assigned.
        omidScript = omidJob.await()
        // If only the mraid load throws, omidScript is already assigned and mraidScript keeps its
        // earlier value.
        mraidScript = mraidJob.await()
}
