package com.zaltatro.android.app.player.event;

/** The player page's state changed; state says to what (4 a new song shown). */
public class PlayerStateChangedEvent {
    public final int state;

    public PlayerStateChangedEvent(int state) {
        this.state = state;
    }
}
