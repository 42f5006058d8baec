package com.zaltatro.android.app.tabting.recommend;

/** Asks the listen tab to switch its top tab to the one at tabIndex. */
public class TabSwitchEvent {

    public final int tabIndex;

    public TabSwitchEvent(int tabIndex) {
        this.tabIndex = tabIndex;
    }
}
