package com.zaltatro.android.app.tabting.x.event;

/**
 * Posted when the listen tab's sub tab changes; tabIndex is the selected tab's index.
 */
public class TabChangeEvent {

    public final int tabIndex;

    public TabChangeEvent(int tabIndex) {
        this.tabIndex = tabIndex;
    }
}
