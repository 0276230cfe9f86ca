/*
 * Declares the factory method that builds a video ad container view for one ad.
 */
package ad.video.view;

import android.app.Activity;

import app.ad.model.VideoWithEndCardAd;

import kotlinx.coroutines.CoroutineScope;

public interface PlayerFactory {
    VideoAdContainerView createPlayer(Activity context, VideoWithEndCardAd video, boolean muted, CoroutineScope scope);
}
