package com.zaltatro.android.app.player.event;

/** The player page moved to another page state (1 opened). */
public class PlayerPageStateEvent {
    public final int state;

    public PlayerPageStateEvent(int state) {
        this.state = state;
    }
}
