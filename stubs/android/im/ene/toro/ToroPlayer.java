/*
 * Stand-in for the toro video-list library (im.ene.toro), which no registry serves: a list row that
 * holds a video, played and paused by the Container it sits in.
 */
package im.ene.toro;

import android.view.View;
import im.ene.toro.media.PlaybackInfo;
import im.ene.toro.widget.Container;

public interface ToroPlayer {
    /** The view the video is drawn in; its visible share decides whether the row wants to play. */
    View getPlayerView();

    PlaybackInfo getCurrentPlaybackInfo();

    /** Prepares playback, resuming from playbackInfo. */
    void initialize(Container container, PlaybackInfo playbackInfo);

    void play();

    void pause();

    boolean isPlaying();

    void release();

    boolean wantsToPlay();

    /** The row's place in the list; the Container plays the first row that wants to. */
    int getPlayerOrder();
}
