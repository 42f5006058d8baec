package com.zaltatro.android.musiccircle.event;

/**
 * Posted on the EventBus when the dimming mask over the home tabs is to be shown (masked) or taken
 * away.
 */
public class MaskChangeEvent {
    public final boolean masked;

    public MaskChangeEvent(boolean masked) {
        this.masked = masked;
    }
}
