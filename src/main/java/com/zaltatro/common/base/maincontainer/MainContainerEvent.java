package com.zaltatro.common.base.maincontainer;

/**
 * Posted on the EventBus to the main container's tabs and the pages in them. type 1 selects the
 * tab of index with animation, type 2 selects it with the animate flag; type 99 tells the pages
 * that the container is shown again, so that they restart their players.
 */
public class MainContainerEvent implements MainContainerPage {
    private int type;
    private int index;
    private boolean animate;

    public int getType() {
        return type;
    }

    /** The same as getType, read by the pages of the container. */
    public int getEventType() {
        return type;
    }

    public MainContainerEvent setType(int type) {
        this.type = type;
        return this;
    }

    public int getIndex() {
        return index;
    }

    public MainContainerEvent setIndex(int index) {
        this.index = index;
        return this;
    }

    /** The tab to select, as the jump pages name it: the same as setIndex. */
    public MainContainerEvent setTabId(int tabId) {
        return setIndex(tabId);
    }

    public boolean isAnimate() {
        return animate;
    }

    public MainContainerEvent setAnimate(boolean animate) {
        this.animate = animate;
        return this;
    }

    public MainContainerEvent setAnimated(boolean animated) {
        return setAnimate(animated);
    }

    /** The event as logs name it: its type and the tab it is about. */
    @Override
    public String getName() {
        return "MainContainerEvent(type=" + type + ", index=" + index + ")";
    }
}
