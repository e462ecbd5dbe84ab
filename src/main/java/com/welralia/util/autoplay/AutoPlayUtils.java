package com.welralia.util.autoplay;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cn.jzvd.Jzvd;

/**
 * Jzvd auto-play in a scrolling list: starts the first fully visible player once the list stops,
 * and releases the playing one when it scrolls out of view.
 */
public final class AutoPlayUtils {

    private AutoPlayUtils() {
    }

    /**
     * Starts the first player with id videoId whose whole height shows among the visible rows
     * firstVisible..lastVisible (the RecyclerView's children), unless it already plays.
     */
    public static void onScrollPlayVideo(RecyclerView recyclerView, int videoId, int firstVisible, int lastVisible) {
        for (int i = 0; i <= lastVisible - firstVisible && i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            if (child == null) continue;
            Jzvd player = child.findViewById(videoId);
            if (player == null) continue;
            Rect rect = new Rect();
            if (player.getLocalVisibleRect(rect) && rect.height() == player.getHeight()) {
                if (player != Jzvd.CURRENT_JZVD && player.jzDataSource != null
                        && (player.state == Jzvd.STATE_NORMAL || player.state == Jzvd.STATE_ERROR
                        || player.state == Jzvd.STATE_AUTO_COMPLETE)) {
                    player.startVideo();
                }
                break;
            }
        }
    }

    /**
     * Releases the playing (not full-screen) video once less than percent of its height shows,
     * or its row (when Jzvd knows it) left firstVisible..lastVisible.
     */
    public static void onScrollReleaseAllVideos(int firstVisible, int lastVisible, float percent) {
        Jzvd current = Jzvd.CURRENT_JZVD;
        if (current == null || current.screen == Jzvd.SCREEN_FULLSCREEN) return;
        int position = current.positionInList;
        if (position >= 0 && (position < firstVisible || position > lastVisible)) {
            Jzvd.releaseAllVideos();
            return;
        }
        Rect rect = new Rect();
        if (!current.getLocalVisibleRect(rect) || rect.height() < current.getHeight() * percent) {
            Jzvd.releaseAllVideos();
        }
    }
}
