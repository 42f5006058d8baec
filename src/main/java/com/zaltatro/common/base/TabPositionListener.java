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

    /** The main screen's tabs are being dragged: the tab under way, and how far. */
    default void onTabScrolled(float fromX, float toX, float fromY, float toY, int tab, float offset) {
    }
}
