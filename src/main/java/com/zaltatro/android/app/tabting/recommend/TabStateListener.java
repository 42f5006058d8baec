package com.zaltatro.android.app.tabting.recommend;

/**
 * Told by a recommend tab when its data loaded, so the controller shows or hides the filter bar
 * for the tab at that position (the bar shows only for a tab whose data is there).
 */
public interface TabStateListener {

    void updateFilterVisibility(int position, boolean visible);
}
