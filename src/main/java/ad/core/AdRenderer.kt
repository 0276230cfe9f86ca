/*
 * Chooses the container implementation for a loaded ad by its model type and by whether it is
 * shown fullscreen. The result goes back to the caller, which wraps it in a session. Because the
 * when is used as an expression, it covers every Ad and creative subtype, so a null result can
 * come only from a factory.
 */
package ad.core

import ad.video.view.FullscreenVideoRenderer
import ad.video.view.PlayerFactory
import ad.video.view.StaticAdRenderer
import ad.view.AdSessionFactory
import android.app.Activity
import app.ad.model.Ad
import app.ad.model.HtmlCreative
import app.ad.model.SingleAd
import app.ad.model.VideoCreative
import app.ad.model.VideoWithEndCardAd
import app.consent.jobs.ViewDeps
import kotlinx.coroutines.CoroutineScope

/**
 * Builds the container for an ad: an HTML creative through [sessionFactory], a video through the
 * fullscreen or static video view, a video with end card through [playerFactory].
 */
class AdRenderer(
    private val sessionFactory: AdSessionFactory,
    private val deps: ViewDeps,
    private val playerFactory: PlayerFactory,
) {
    fun render(ad: Ad, activity: Activity, scope: CoroutineScope, fullscreen: Boolean): AdContainer? =
        when (ad) {
            is SingleAd -> when (val creative = ad.creative) {
                is HtmlCreative -> sessionFactory.createSession(activity, fullscreen, creative, scope)
                // As for the video of a video with end card (AdActivityFactory.createAdController).
                is VideoCreative -> if (fullscreen) {
                    // fullscreen only switches the video renderer class; both classes receive the
                    // same tracker, view policy, creative and scope.
                    FullscreenVideoRenderer(activity, deps.sessionTracker, deps.viewPolicy, creative, scope, false, true)
                } else {
                    StaticAdRenderer(activity, deps.sessionTracker, deps.viewPolicy, creative, scope)
                }
            }
            is VideoWithEndCardAd -> playerFactory.createPlayer(activity, ad, fullscreen, scope)
        }
}
