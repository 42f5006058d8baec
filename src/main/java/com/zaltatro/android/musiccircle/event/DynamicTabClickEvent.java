package com.zaltatro.android.musiccircle.event;

/**
 * The dynamic tab was tapped while shown; the count tells a single tap from a double tap.
 */
public class DynamicTabClickEvent {

    private final int clickCount;

    public DynamicTabClickEvent(int clickCount) {
        this.clickCount = clickCount;
    }

    public int getClickCount() {
        return clickCount;
    }
}
