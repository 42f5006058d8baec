package com.zaltatro.android.app.player.event;

/**
 * A change of the player page's state, posted on the player bus: its code and the values that go
 * with it (the control bar posts code 5 and the download path code 3, both with
 * Integer.MIN_VALUE, when a state is to be redrawn).
 */
public class PlayerStatusEvent {
    private final int what;
    private final Object[] data;

    public PlayerStatusEvent(int what, Object... data) {
        this.what = what;
        this.data = data;
    }

    public int getWhat() {
        return what;
    }

    /** The value at index, or null when there is none. */
    public Object getArgument(int index) {
        return data == null || index < 0 || index >= data.length ? null : data[index];
    }
}
