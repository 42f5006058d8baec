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

    /** The tabs' pager changed its scroll state (ViewPager.SCROLL_STATE_*). */
    void onPageScrollStateChanged(int state);

    /** An overlay (a dialog, a menu) over the page showed (true) or went. */
    void onOverlayToggled(boolean isShowing);

    /** The player page over this one showed (true) or went. */
    void onPlayerOverlayToggled(boolean isShowing);

    /** A tab asks the page to refresh. */
    void onRefreshRequested();

    /** Whether the network may be used now; showTips lets the page tell the user why not. */
    boolean checkNetworkAvailable(boolean showTips);

    /** The shared header scrolled: its offsets, heights and the animation that moved it. */
    void onHeaderScroll(float offsetX, float offset, float kuwoBarHeight, float headerHeight, int animatorTag,
            float scrollY);
}
