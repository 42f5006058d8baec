package com.zaltatro.android.mymusic.playlist;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;

import com.zaltatro.android.remix.R;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;

/**
 * The exposure statistics of playlist lists: which rows of a list the user sees, and the event
 * that reports the playlists shown on a page.
 */
public final class PlaylistStatHelper {

    private PlaylistStatHelper() {
    }

    /**
     * The exposure event of the playlists shown on a page: page names where they show, target what
     * they are (e.g. "歌单"). Each call makes a new event, so a report's page never sticks to another.
     */
    public static EasyTraceEvent createEvent(String page, String target) {
        return new EasyTraceEvent(EasyTraceEvent.PLAYLIST_EXPOSURE.getId(), page, "曝光", target);
    }

    public static EasyTraceEvent buildEvent(String page, String target) {
        return createEvent(page, target);
    }

    public static EasyTraceEvent buildExposeEvent(String page, String target) {
        return createEvent(page, target);
    }

    public static EasyTraceEvent buildStatParams(String page, String target) {
        return createEvent(page, target);
    }

    public static EasyTraceEvent buildPlaylistStat(String page, String target) {
        return createEvent(page, target);
    }

    /**
     * The first and the last adapter positions that the list shows; with hasPlayingBar the rows
     * wholly under the playing bar at the bottom don't count. null for an empty or unlaid list.
     */
    public static int[] getVisibleRange(AbsListView listView, boolean hasPlayingBar) {
        if (listView == null || listView.getChildCount() == 0) {
            return null;
        }
        int first = listView.getFirstVisiblePosition();
        int last = first + visibleCount(listView, hasPlayingBar) - 1;
        return last < first ? null : new int[]{first, last};
    }

    public static int[] getVisibleRange(RecyclerView recyclerView, boolean hasPlayingBar) {
        if (recyclerView == null || recyclerView.getChildCount() == 0
                || !(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            return null;
        }
        int first = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        if (first < 0) {
            return null;
        }
        int last = first + visibleCount(recyclerView, hasPlayingBar) - 1;
        return last < first ? null : new int[]{first, last};
    }

    /** How many of the list's laid-out children start above its visible bottom. */
    private static int visibleCount(android.view.ViewGroup list, boolean hasPlayingBar) {
        int bottom = list.getHeight();
        if (hasPlayingBar) {
            bottom -= list.getResources().getDimensionPixelSize(R.dimen.kg_playing_bar_height);
        }
        int count = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (child.getTop() < bottom) {
                count++;
            }
        }
        return count;
    }
}
