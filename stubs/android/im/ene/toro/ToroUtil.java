/*
 * Stand-in for the toro video-list library (im.ene.toro), which no registry serves: the helper
 * that tells how much of a player's view is on screen.
 */
package im.ene.toro;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewParent;

public final class ToroUtil {
    private ToroUtil() {
    }

    /** The visible share (0..1) of the player's view, within the parent when it is a view. */
    public static float visibleAreaOffset(ToroPlayer player, ViewParent parent) {
        View view = player.getPlayerView();
        if (view == null || view.getWidth() == 0 || view.getHeight() == 0) return 0f;
        Rect visible = new Rect();
        if (!view.getGlobalVisibleRect(visible)) return 0f;
        if (parent instanceof View) {
            Rect parentRect = new Rect();
            if (!((View) parent).getGlobalVisibleRect(parentRect) || !visible.intersect(parentRect)) return 0f;
        }
        return visible.width() * (float) visible.height() / (view.getWidth() * (float) view.getHeight());
    }
}
