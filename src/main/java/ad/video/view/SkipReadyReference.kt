package ad.video.view

/**
 * Calls onSkipReady, so subclass overrides decide what skip readiness does.
 */
internal class SkipReadyReference(private val renderer: AbstractVideoAdView): () -> Unit {
    override fun invoke() {
        renderer.onSkipReady()
    }
}
