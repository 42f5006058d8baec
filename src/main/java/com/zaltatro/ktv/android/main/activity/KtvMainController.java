package com.zaltatro.ktv.android.main.activity;

/**
 * The karaoke main page as its feed tabs (hot, friends, nearby) see it: with the pull-to-refresh
 * flag on, the page owns the refresh indicator and the "feed updated" tip, so a tab reports to it
 * instead of driving its own list.
 */
public interface KtvMainController {

    /** Index of the tab the page shows; the feed tabs act only while it is 1. */
    int getCurrentTab();

    /** A tab's load ended (with or without data): stop the page's refresh indicator. */
    void onRefreshComplete();

    /** A tab's first data arrived: end the page's loading state. */
    void onChildDataLoaded();

    /** A tab has data ready to show after a pending load: the page shows it and starts refreshing. */
    void onChildShown();

    /** Shows the page's "feed updated" tip with this text. */
    void showTip(String text);

    boolean isTipShowing();

    /** Redraws the tab bar (red dots, selected state) after a tab's state changed. */
    void refreshTabState();
}
