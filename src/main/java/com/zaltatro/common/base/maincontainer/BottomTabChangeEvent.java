package com.zaltatro.common.base.maincontainer;

/** Posted on the EventBus to switch the bottom bar to a tab, and the tab's page to one of its sub tabs. */
public class BottomTabChangeEvent {
    private int tabIndex;
    private int subTabIndex;

    public int getTabIndex() {
        return tabIndex;
    }

    public void setTabIndex(int tabIndex) {
        this.tabIndex = tabIndex;
    }

    public int getSubTabIndex() {
        return subTabIndex;
    }

    public void setSubTabIndex(int subTabIndex) {
        this.subTabIndex = subTabIndex;
    }
}
