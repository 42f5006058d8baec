package com.zaltatro.fanxing.shortvideo.player.event;

/** Posted when the player window gains or loses focus. */
public class WindowFocusChangeEvent {
    public final boolean hasFocus;

    public WindowFocusChangeEvent(boolean hasFocus) {
        this.hasFocus = hasFocus;
    }
}
