package com.zaltatro.android.aiRead.playbar.event;

/**
 * Posted on the EventBus when the AI-read mini bar shows or hides, so that pages move their
 * floating buttons above it.
 */
public class AIMiniBarEvent {
    public final boolean miniBarShown;

    public AIMiniBarEvent(boolean miniBarShown) {
        this.miniBarShown = miniBarShown;
    }
}
