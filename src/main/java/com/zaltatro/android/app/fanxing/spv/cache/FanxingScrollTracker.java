package com.zaltatro.android.app.fanxing.spv.cache;

import android.os.SystemClock;
import android.widget.AbsListView;

/**
 * Follows how a video list of a page (its source path) is scrolled: the time the list spends
 * moving and the deepest row that came into view. stop() ends a scroll that is still moving, as
 * when the page goes away.
 */
public class FanxingScrollTracker implements AbsListView.OnScrollListener {

    private final String sourcePath;
    private long scrollStart = -1;
    private long scrollTime;
    private int deepestRow = -1;

    public FanxingScrollTracker(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
            stop();
        } else if (scrollStart < 0) {
            scrollStart = SystemClock.elapsedRealtime();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        deepestRow = Math.max(deepestRow, firstVisibleItem + visibleItemCount - 1);
    }

    public void stop() {
        if (scrollStart >= 0) {
            scrollTime += SystemClock.elapsedRealtime() - scrollStart;
            scrollStart = -1;
        }
    }

    public String getSourcePath() {
        return sourcePath;
    }

    /** The time, in ms, the list spent moving up to the last stop. */
    public long getScrollTime() {
        return scrollTime;
    }

    /** The deepest row position that came into view, -1 before any. */
    public int getDeepestRow() {
        return deepestRow;
    }
}
