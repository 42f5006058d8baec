package com.zaltatro.android.app.player.event;

/** The player page's visibility changed: state 1 (or true) for shown, 0 for hidden. */
public class PlayerVisibleEvent {
    private final int state;

    public PlayerVisibleEvent(int state) {
        this.state = state;
    }

    public PlayerVisibleEvent(boolean visible) {
        this(visible ? 1 : 0);
    }

    public int getState() {
        return state;
    }

    public boolean isVisible() {
        return state == 1;
    }
}
