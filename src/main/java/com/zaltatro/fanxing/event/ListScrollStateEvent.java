package com.zaltatro.fanxing.event;

/** A live list's scroll state changed (the list view's SCROLL_STATE_* value). */
public class ListScrollStateEvent {
    private final int scrollState;

    public ListScrollStateEvent(int scrollState) {
        this.scrollState = scrollState;
    }

    public int getScrollState() {
        return scrollState;
    }
}
