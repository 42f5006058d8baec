package com.zaltatro.fanxing.shortvideo.utils;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * Visible positions of a RecyclerView's layout manager, for linear, grid and staggered-grid
 * managers alike. A staggered grid gives the smallest first and the largest last position over
 * its spans. RecyclerView.NO_POSITION (-1) when there is none or the manager is of another kind.
 */
public class LayoutManagerUtils {

    private LayoutManagerUtils() {
    }

    public static int findFirstVisiblePosition(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        }
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            int[] positions = ((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null);
            int first = RecyclerView.NO_POSITION;
            for (int position : positions) {
                if (position != RecyclerView.NO_POSITION && (first == RecyclerView.NO_POSITION || position < first)) {
                    first = position;
                }
            }
            return first;
        }
        return RecyclerView.NO_POSITION;
    }

    public static int findLastVisiblePosition(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            int[] positions = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
            int last = RecyclerView.NO_POSITION;
            for (int position : positions) {
                if (position > last) {
                    last = position;
                }
            }
            return last;
        }
        return RecyclerView.NO_POSITION;
    }
}
