package com.zaltatro.common.base;

/**
 * The playing bar at the foot of the main screen, as the frame shows and hides it for each page.
 */
public interface PlayingBarController {

    void updateVisibility(boolean visible);

    void setVisible(boolean visible);

    void setVisibleAnimated(boolean visible);

    boolean isShowing();

    /** A side menu covers the pages (and the bar). */
    void setMenuCovered(boolean covered);

    /** Whether the bar is shown now. */
    boolean isPlayingBarVisible();

    /** The bar's root view, for a page that lifts or places something against it. */
    android.view.View getPlayingBarView();
}
