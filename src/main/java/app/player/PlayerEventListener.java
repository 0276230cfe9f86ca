/*
 * Translates ExoPlayer callbacks for one VideoPlayerView into ad events sent to that view's owner.
 * On READY it sets the player to play when ready. Only for the first READY after start() set the
 * started flag, it emits StartEvent and then CreativeViewEvent. ENDED emits CompleteEvent, and any
 * playback error is reported as a LoadError.
 */
package app.player;

import ad.video.view.AbstractVideoAdView;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import app.log.Logger;

public final class PlayerEventListener implements Player.Listener {
    public final VideoPlayerView view;

    public PlayerEventListener(VideoPlayerView view) {
        this.view = view;
    }

    @Override
    public final void onPlaybackStateChanged(int playbackState) {
        if (playbackState == Player.STATE_READY) {
            ExoPlayer player = view.player;
            if (player != null) {
                player.setPlayWhenReady(true);
            }
            // StartEvent and CreativeViewEvent are sent once after start().
            if (view.started) {
                view.started = false;
                AbstractVideoAdView.onPlayerEvent(view.events.owner, StartEvent.INSTANCE);
                AbstractVideoAdView.onPlayerEvent(view.events.owner, CreativeViewEvent.INSTANCE);
            }
        } else if (playbackState == Player.STATE_ENDED) {
            AbstractVideoAdView.onPlayerEvent(view.events.owner, CompleteEvent.INSTANCE);
        }
    }

    @Override
    public final void onPlayerError(PlaybackException error) {
        Logger.log(error, () -> "ExoPlayer error");
        String message = error.getMessage();
        // A fixed fallback text ensures LoadError always receives a non-null message.
        if (message == null) {
            message = "Playback error";
        }
        AbstractVideoAdView.onPlayerEvent(view.events.owner, new LoadError(message));
    }
}
