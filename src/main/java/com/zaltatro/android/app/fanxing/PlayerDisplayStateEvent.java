package com.zaltatro.android.app.fanxing;

/** The player page is about to show (true) or has gone out of sight (false). */
public class PlayerDisplayStateEvent {
    private final boolean showing;

    public PlayerDisplayStateEvent(boolean showing) {
        this.showing = showing;
    }

    public boolean isShowing() {
        return showing;
    }
}
