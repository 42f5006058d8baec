package com.zaltatro.android.app.player.event;

/** Tells the player page's round cover how to rotate (type: 1 pause, 2 stop ...), after delay ms. */
public class CoverRotateEvent {
    public final int type;
    public final long delay;

    public CoverRotateEvent(int type) {
        this(type, 0L);
    }

    public CoverRotateEvent(int type, long delay) {
        this.type = type;
        this.delay = delay;
    }
}
