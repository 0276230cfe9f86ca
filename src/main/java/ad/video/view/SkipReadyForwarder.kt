/*
 * Adapts onSkipReady to a plain function value, so it can be passed wherever a () -> Unit callback
 * is expected.
 */
package ad.video.view

/**
 * Calls onSkipReady, so subclass overrides decide what skip readiness does.
 */
internal class SkipReadyForwarder(private val renderer: AbstractVideoAdView): () -> Unit {
    override fun invoke() {
        renderer.onSkipReady()
    }
}
