package com.zaltatro.android.aiRead.playbar;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;

/**
 * Keeps a screen's list clear of the playing bar at the bottom: the list gets room below its last row, so that the
 * row can scroll out from under the bar.
 */
public class PlayBarHelper {

    public static void attach(Fragment fragment, View list) {
        if (fragment == null || list == null || fragment.getContext() == null) {
            return;
        }
        int barHeight = fragment.getResources().getDimensionPixelSize(com.zaltatro.common.R.dimen.kg_playing_bar_height);
        list.setPadding(list.getPaddingLeft(), list.getPaddingTop(), list.getPaddingRight(), barHeight);
        if (list instanceof AbsListView) {
            ((AbsListView) list).setClipToPadding(false);
        } else if (list instanceof RecyclerView) {
            ((RecyclerView) list).setClipToPadding(false);
        }
    }
}
