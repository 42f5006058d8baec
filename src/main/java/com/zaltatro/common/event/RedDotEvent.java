package com.zaltatro.common.event;

/**
 * Posted on the default EventBus when a navigation entry shows or clears its red dot, so that
 * the places that sum up the dots (the tab, the side menu) can update theirs.
 */
public class RedDotEvent {

    private final boolean shown;

    public RedDotEvent(boolean shown) {
        this.shown = shown;
    }

    /** Whether the dot is now shown. */
    public boolean isShown() {
        return shown;
    }
}
