package com.zaltatro.android.app.player.event;

/**
 * An action on the player page: type (also action) says which; data is the value that goes with
 * it (a seek position, a message, a flag), null when there is none.
 */
public class PlayerActionEvent {
    public final int type;
    public final int action;
    public final Object data;

    public PlayerActionEvent(short type) {
        this(type, null);
    }

    public PlayerActionEvent(short type, Object data) {
        this.type = type;
        this.action = type;
        this.data = data;
    }
}
