/*
 * Tab events that the banner fragment uses to show or hide itself.
 */
package com.zaltatro.android.audiobook.mainv2.abs;

public interface TabChangeListener {
    void onParentSelected(Object parentTab);

    void onMainTabChanged(int mainTab);
}
