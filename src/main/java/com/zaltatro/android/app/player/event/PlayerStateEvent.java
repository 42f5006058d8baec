package com.zaltatro.android.app.player.event;

import android.view.View;

/**
 * A change on the player page: what says which one, state the display state (one of View's
 * visibility values) that the playing bar and bottom tab follow.
 */
public class PlayerStateEvent {
    private final short what;
    private final int state;

    public PlayerStateEvent(int what) {
        this(what, View.VISIBLE);
    }

    public PlayerStateEvent(int what, int state) {
        this.what = (short) what;
        this.state = state;
    }

    public short getWhat() {
        return what;
    }

    public int getState() {
        return state;
    }

    public boolean isVisible() {
        return state == View.VISIBLE;
    }
}
