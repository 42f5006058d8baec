package com.zaltatro.common.base.maincontainer;

/** Posted on the EventBus when the main container shows another tab. */
public class MainContainerTabEvent {
    private final int tabIndex;

    public MainContainerTabEvent(int tabIndex) {
        this.tabIndex = tabIndex;
    }

    public int getTabIndex() {
        return tabIndex;
    }
}
