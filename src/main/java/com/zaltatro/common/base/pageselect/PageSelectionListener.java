package com.zaltatro.common.base.pageselect;

/**
 * Knows which part of the main screen (a side menu or the pages) the user sees: only while the
 * activity is in front does a part count as seen.
 */
public class PageSelectionListener {

    private static final int CONTENT = 1;

    private boolean activityResumed;
    private int selectedIndex = CONTENT;

    public void setActivityResumed(boolean resumed) {
        activityResumed = resumed;
    }

    public void onPageSelected(int index, int offset) {
        selectedIndex = index;
    }

    /** A side menu is what the user sees now. */
    public boolean isMenuSeen() {
        return activityResumed && selectedIndex != CONTENT;
    }
}
