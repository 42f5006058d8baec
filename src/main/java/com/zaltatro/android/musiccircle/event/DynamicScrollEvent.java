package com.zaltatro.android.musiccircle.event;

/** Posted on the EventBus while a dynamic's page scrolls; the state says how (1 scrolled). */
public class DynamicScrollEvent {
    private final int scrollState;

    public DynamicScrollEvent(int scrollState) {
        this.scrollState = scrollState;
    }

    public int getScrollState() {
        return scrollState;
    }
}
