package com.zaltatro.common.base;

/**
 * A page of the main screen's tabs that hears when the main screen switches its tab. Each name hands
 * on to the next, so a page overrides the one it knows; each does nothing by default.
 */
public interface TabPositionListener {

    default void onTabPositionChanged(int tab) {
        onTabChanged(tab);
    }

    default void onTabChanged(int tab) {
        onMainTabChanged(tab);
    }

    default void onMainTabChanged(int tab) {
    }

    /** The page was opened again from the main screen's source of this kind (its source type). */
    default void setTabPosition(int sourceType) {
    }

    /** The main screen's tabs came to rest on the tab. */
    default void onTabIdle(int tab) {
    }

    /** The main screen's tabs are being dragged: how far, where the page's edges are, and the screen's width. */
    default void onTabScrolled(float offset, float offsetPixels, float left, float insetLeft, int screenWidth, float insetRight) {
        onScrolled(offset, offsetPixels, left, insetLeft, screenWidth, insetRight);
    }

    default void onScrolled(float offset, float offsetPixels, float left, float insetLeft, int screenWidth, float insetRight) {
        onScrollChanged(offset, offsetPixels, left, insetLeft, screenWidth, insetRight);
    }

    default void onScrollChanged(float offset, float offsetPixels, float left, float insetLeft, int screenWidth, float insetRight) {
    }

    /** The drag of the main screen's tabs started, settled or stopped (the pager's scroll state). */
    default void onScrollStateChanged(int state) {
    }
}
