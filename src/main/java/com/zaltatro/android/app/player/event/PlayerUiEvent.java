package com.zaltatro.android.app.player.event;

/** A change to the player page's look that its parts follow; code says which one. */
public class PlayerUiEvent {
    public final short code;

    public PlayerUiEvent(short code) {
        this.code = code;
    }
}
