package com.zaltatro.android.audioidentify.model;

/**
 * Posted on the EventBus to start identifying in a mode: 0 records at once, 2 is the long
 * identification (which records no full take); keepSource keeps the page's source as it was.
 */
public class IdentifyModeEvent {
    public final int mode;
    public final boolean keepSource;

    public IdentifyModeEvent(int mode, boolean keepSource) {
        this.mode = mode;
        this.keepSource = keepSource;
    }
}
