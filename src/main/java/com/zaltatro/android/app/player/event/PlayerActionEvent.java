package com.zaltatro.android.app.player.event;

/** An action on the player page: type (also action) says which. */
public class PlayerActionEvent {
    public final int type;
    public final int action;

    public PlayerActionEvent(short type) {
        this.type = type;
        this.action = type;
    }
}
