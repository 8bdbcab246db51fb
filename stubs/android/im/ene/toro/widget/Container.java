/*
 * Stand-in for the toro video-list library (im.ene.toro), which no registry serves: a RecyclerView
 * that, whenever scrolling settles, plays the first row that wants to play and pauses the others.
 */
package im.ene.toro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import im.ene.toro.ToroPlayer;
import im.ene.toro.media.PlaybackInfo;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Container extends RecyclerView {
    private final Map<Integer, PlaybackInfo> playbackInfos = new HashMap<>();
    private final Set<ToroPlayer> initialized = new HashSet<>();
    private final Runnable dispatch = this::dispatchPlayback;

    public Container(Context context) {
        super(context);
    }

    public Container(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Container(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE) dispatchPlayback();
    }

    @Override
    public void onChildAttachedToWindow(View child) {
        super.onChildAttachedToWindow(child);
        removeCallbacks(dispatch);
        post(dispatch);
    }

    @Override
    public void onChildDetachedFromWindow(View child) {
        super.onChildDetachedFromWindow(child);
        ViewHolder holder = getChildViewHolder(child);
        if (holder instanceof ToroPlayer) releasePlayer((ToroPlayer) holder);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(dispatch);
        for (ToroPlayer player : new HashSet<>(initialized)) releasePlayer(player);
        super.onDetachedFromWindow();
    }

    private void releasePlayer(ToroPlayer player) {
        if (initialized.remove(player)) {
            playbackInfos.put(player.getPlayerOrder(), player.getCurrentPlaybackInfo());
            player.release();
        }
    }

    private void dispatchPlayback() {
        ToroPlayer chosen = null;
        for (int i = 0; i < getChildCount(); i++) {
            ViewHolder holder = getChildViewHolder(getChildAt(i));
            if (!(holder instanceof ToroPlayer)) continue;
            ToroPlayer player = (ToroPlayer) holder;
            if (player.wantsToPlay() && (chosen == null || player.getPlayerOrder() < chosen.getPlayerOrder())) {
                chosen = player;
            }
        }
        for (int i = 0; i < getChildCount(); i++) {
            ViewHolder holder = getChildViewHolder(getChildAt(i));
            if (holder instanceof ToroPlayer && holder != chosen && ((ToroPlayer) holder).isPlaying()) {
                ((ToroPlayer) holder).pause();
            }
        }
        if (chosen != null && !chosen.isPlaying()) {
            if (initialized.add(chosen)) {
                PlaybackInfo info = playbackInfos.get(chosen.getPlayerOrder());
                chosen.initialize(this, info != null ? info : new PlaybackInfo());
            }
            chosen.play();
        }
    }
}
