package com.zaltatro.android.app.tabting.follow.mine;

/**
 * A page shown in a tab of the follow area: told when the tab strip switches tabs, when the page
 * in view changes, and when the area enters or leaves edit mode.
 */
public interface MineTabCallback {

    void onTabChanged(int index);

    void onPageChanged(int index);

    void onEditModeChanged(boolean isEditMode);
}
