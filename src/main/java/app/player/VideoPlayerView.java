/*
 * A PlayerView that plays an in-memory video through a lazily created ExoPlayer and reports
 * playback actions to the owner held by its PlayerEventReference. The bytes must be supplied with
 * setVideoData before start(). start() creates the player once, raises the started flag and
 * prepares a media source over those bytes. PlayerEventListener then begins playback on READY.
 * Volume, pause and resume calls act on the player only when it exists, while pause and resume
 * emit their events regardless.
 */
package app.player;

import android.content.Context;

import ad.video.view.AbstractVideoAdView;
import ad.video.view.PlayerEventReference;
import androidx.media3.common.MediaItem;
import androidx.media3.datasource.ByteArrayDataSource;
import androidx.media3.datasource.DataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;
import androidx.media3.ui.PlayerView;

import app.log.Logger;

import org.jetbrains.annotations.NotNull;

public final class VideoPlayerView extends PlayerView {
    public final PlayerEventReference events;
    public ExoPlayer player;
    public byte[] videoData;

    /**
     * Set in start(): on the first READY the listener sends
     * StartEvent and CreativeViewEvent and clears the flag.
     */
    public boolean started;

    public final PlayerEventListener listener;

    public VideoPlayerView(Context context, PlayerEventReference events) {
        super(context);
        this.events = events;
        listener = new PlayerEventListener(this);
    }

    /**
     * Before initPlayer has created a player, this does nothing and emits no VolumeChangeEvent.
     */
    private void setVolume(float volume) {
        ExoPlayer player = this.player;
        if (player != null) {
            player.setVolume(volume);
            AbstractVideoAdView.onPlayerEvent(events.owner, new VolumeChangeEvent(volume));
        }
    }

    public final void start() {
        Logger.log(() -> "ExoPlayerView.start");
        initPlayer();
        started = true;
        preparePlayer();
    }

    public final void resume() {
        Logger.log(() -> "ExoPlayerView.resume");
        ExoPlayer player = this.player;
        if (player != null) {
            player.play();
        }
        // ResumeEvent is sent even when no player exists. pause behaves the same way.
        AbstractVideoAdView.onPlayerEvent(events.owner, ResumeEvent.INSTANCE);
    }

    public final void pause() {
        Logger.log(() -> "ExoPlayerView.pause");
        ExoPlayer player = this.player;
        if (player != null) {
            player.pause();
        }
        AbstractVideoAdView.onPlayerEvent(events.owner, PauseEvent.INSTANCE);
    }

    public void setVideoData(@NotNull byte[] videoData) {
        this.videoData = videoData;
    }

    /**
     * A return of -1 means no player exists yet, which distinguishes it from position 0 at the
     * start of playback.
     */
    public long getCurrentPosition() {
        ExoPlayer player = this.player;
        if (player != null) {
            return player.getCurrentPosition();
        }
        return -1L;
    }

    public float getVolume() {
        ExoPlayer player = this.player;
        if (player != null) {
            return player.getVolume();
        }
        // Without a player the view reports volume 0, the same value mute() sets.
        return 0.0F;
    }

    public final void mute() {
        setVolume(0.0F);
    }

    public final void unmute() {
        setVolume(1.0F);
    }

    public final void initPlayer() {
        // This guard stops a repeated start() from building a second ExoPlayer and attaching the
        // listener twice.
        if (player != null) {
            Logger.log(() -> "ExoPlayerView.initPlayer: already initialized, skipping");
            return;
        }
        ExoPlayer exo = new ExoPlayer.Builder(getContext()).build();
        exo.addListener(listener);
        setPlayer(exo);
        setUseController(false);
        exo.setVolume(1.0F);
        player = exo;
    }

    /**
     * Prepares ExoPlayer to play the bytes in `videoData`.
     */
    public final void preparePlayer() {
        byte[] data = videoData;
        // If no bytes were set, the player stays unprepared and never reaches READY, so the
        // started flag remains true and no StartEvent is sent.
        if (data == null) {
            Logger.log((Throwable) null, () -> "ExoPlayerView.preparePlayer called before videoData was set");
            return;
        }
        ExoPlayer exo = player;
        if (exo == null) {
            return;
        }

        // Each data source this factory creates wraps the same array, so the whole video is read
        // from memory.
        DataSource.Factory dataSourceFactory = () -> new ByteArrayDataSource(data);

        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(MediaItem.fromUri(""));
        exo.setMediaSource(mediaSource);
        // prepare returns before loading finishes. Playback begins only when the listener sees
        // STATE_READY and sets playWhenReady.
        exo.prepare();
    }
}
