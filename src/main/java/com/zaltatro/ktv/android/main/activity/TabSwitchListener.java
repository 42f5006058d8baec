package com.zaltatro.ktv.android.main.activity;

/**
 * A page of the karaoke main screen that wants to know, before the pager moves, that the user
 * picked another tab.
 */
public interface TabSwitchListener {

    /** The user picked the tab at tabIndex; the pager switches to it next. */
    void onTabSwitch(int tabIndex);
}
