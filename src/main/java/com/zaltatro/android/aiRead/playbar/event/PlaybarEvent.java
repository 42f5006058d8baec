package com.zaltatro.android.aiRead.playbar.event;

/**
 * Posted on the EventBus when the playing bar shows or hides, so that pages move their floating
 * buttons above it.
 */
public class PlaybarEvent {
    public final boolean show;

    public PlaybarEvent(boolean show) {
        this.show = show;
    }
}
