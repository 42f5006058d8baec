package com.zaltatro.android.app.tabting;

/**
 * What a recommend tab of the listen page tells the header above it: that its list started or
 * stopped scrolling (the header stops reacting to taps while a list scrolls), and that the tab
 * was selected or left.
 */
public interface TabSelectionListener {

    /** The tab's list started (true) or stopped (false) scrolling. */
    void setScrolling(boolean scrolling);

    /** The tab became the current one (true) or another tab was selected (false). */
    void onTabSelectedChanged(boolean isCurrentTab);
}
