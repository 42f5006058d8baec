package com.zaltatro.android.app.tabting.recommend;

import com.zaltatro.common.widget.listview.extra.PullToRefreshBase;

/**
 * The page that hosts the listen tab's recommend tabs and owns their shared pull-to-refresh
 * header: a tab reports the pull mode it wants, the end of its refresh and the tip to show when
 * the refresh brought nothing.
 */
public interface RecPageFragment {

    /** The tab at index wants the header to pull in mode. */
    void onPullModeChanged(int index, PullToRefreshBase.Mode mode);

    /** Ends a running refresh after delay milliseconds; autoTabRefresh shows the new-content tip. */
    void completeRefresh(boolean autoTabRefresh, long delay);

    /** Ends a running refresh and shows the message in the tip bar. */
    void showRefreshError(String message);
}
