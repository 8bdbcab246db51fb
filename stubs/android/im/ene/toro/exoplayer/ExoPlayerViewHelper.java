/*
 * Stand-in for the toro video-list library (im.ene.toro), which no registry serves: plays one
 * row's video with ExoPlayer in the row's PlayerView.
 */
package im.ene.toro.exoplayer;

import android.net.Uri;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import im.ene.toro.ToroPlayer;
import im.ene.toro.media.PlaybackInfo;
import im.ene.toro.widget.Container;

public class ExoPlayerViewHelper {
    private final ToroPlayer player;
    private final Uri uri;
    private SimpleExoPlayer exoPlayer;

    public ExoPlayerViewHelper(Container container, ToroPlayer player, Uri uri) {
        this.player = player;
        this.uri = uri;
    }

    /** Builds the ExoPlayer on first call, shows it in the row's PlayerView and seeks to playbackInfo. */
    public void initialize(Container container, PlaybackInfo playbackInfo) {
        if (exoPlayer == null) {
            exoPlayer = new SimpleExoPlayer.Builder(container.getContext()).build();
            exoPlayer.setMediaItem(MediaItem.fromUri(uri));
            exoPlayer.prepare();
            ((PlayerView) player.getPlayerView()).setPlayer(exoPlayer);
        }
        if (playbackInfo != null) {
            exoPlayer.seekTo(playbackInfo.getResumeWindow(), playbackInfo.getResumePosition());
        }
    }

    public PlaybackInfo getLatestPlaybackInfo() {
        if (exoPlayer == null) return new PlaybackInfo();
        return new PlaybackInfo(exoPlayer.getCurrentWindowIndex(), exoPlayer.getCurrentPosition());
    }

    public void play() {
        if (exoPlayer != null) exoPlayer.setPlayWhenReady(true);
    }

    public void pause() {
        if (exoPlayer != null) exoPlayer.setPlayWhenReady(false);
    }

    public boolean isPlaying() {
        return exoPlayer != null && exoPlayer.getPlayWhenReady();
    }

    public void setVolume(float volume) {
        if (exoPlayer != null) exoPlayer.setVolume(volume);
    }

    public void release() {
        if (exoPlayer != null) {
            ((PlayerView) player.getPlayerView()).setPlayer(null);
            exoPlayer.release();
            exoPlayer = null;
        }
    }
}
