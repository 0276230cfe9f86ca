package app.consent2

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal class ScriptLoadingLambda(
    private val owner: ScriptLoader,
    private val omidContent: String,
    private val mraidContent: String,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // Both loads start before either is awaited, so they run concurrently.
        val scriptJob = scope.async { owner.loadScript(omidContent, "omid_validation_verification_script_v1.js") }
        val mraidJob = scope.async { owner.loadScript(mraidContent, "mraid.js") }
        // If the first load throws, neither field is assigned.
        owner.lastScript = scriptJob.await()
        owner.lastFetched = mraidJob.await()
    }
}
