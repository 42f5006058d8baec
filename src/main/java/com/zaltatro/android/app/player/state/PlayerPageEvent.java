package com.zaltatro.android.app.player.state;

/** Whether the playing song is now played in special (segment) play; the player page follows it. */
public class PlayerPageEvent {
    private final boolean value;

    public PlayerPageEvent(boolean value) {
        this.value = value;
    }

    public boolean getValue() {
        return value;
    }
}
