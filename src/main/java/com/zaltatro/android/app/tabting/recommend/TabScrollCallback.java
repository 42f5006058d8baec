package com.zaltatro.android.app.tabting.recommend;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/**
 * A recommend tab as the listen page's scrollable header drives it: the header's scroll
 * position, its touches and the start and end of a scroll reach the tab that shows, and a skin
 * change reaches every tab.
 */
public interface TabScrollCallback {

    void onSkinAllChanged();

    void onScrollChanged(int y, int oldY);

    /** The header scrolled to scrollY of at most scrollYPinEnd; stableHeight is the part it keeps. */
    void onScrollUpdate(int scrollY, int scrollYPinEnd, int stableHeight);

    void onScrollTouch(MotionEvent event, int topLimitY, int scrollYPinEnd, int maxY);

    void onScrollStart();

    void onScrollStop();

    /** Whether the tab is the one the user sees (a fragment's user-visible hint). */
    void setUserVisibleHint(boolean visible);

    /** The controller shows this tab's page. */
    void onPageShow();

    /** The controller moved away from this tab's page. */
    void onPageHide();

    /** The data the tab's list shows changed from outside; the list redraws. */
    void notifyAdapterChanged();

    /** The tab's type, which the controller maps to the tab's position. */
    int getPageType();

    /** The placeholder the tab shows while its first page loads. */
    View getSkeletonView(Context context);

    /**
     * Reloads the tab's list: isAutoPlay for a reload the app starts (no network toast),
     * isStartedByUser for a tap, isLoadMore to add a page instead of replacing the list.
     */
    void onLoadRequested(boolean isAutoPlay, boolean isStartedByUser, String sourcePath,
            String subPath, boolean isLoadMore);
}
