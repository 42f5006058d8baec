package com.zaltatro.android.app.flexowebview;

/**
 * Sent (sticky) when a web page says how swiping back may start: state 0 for a page without a
 * swipeable banner, 1 for one with a banner of the given height (dp) at its top, 2 for a banner
 * that covers the page.
 */
public class SwipeBackEvent {
    private final int state;
    private final double height;

    public SwipeBackEvent(int state, double height) {
        this.state = state;
        this.height = height;
    }

    public int getState() {
        return state;
    }

    public double getHeight() {
        return height;
    }
}
