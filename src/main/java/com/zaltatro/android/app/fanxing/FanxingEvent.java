package com.zaltatro.android.app.fanxing;

/**
 * Posted when a live room takes over the player; unregister tells the MV page to stop listening to
 * the player's state.
 */
public class FanxingEvent {

    public final boolean unregister;

    public FanxingEvent(boolean unregister) {
        this.unregister = unregister;
    }
}
