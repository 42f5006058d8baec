package com.zaltatro.android.app.player.domain.func.event.action;

/** An action on the player's control bar, by code (2: a seek was refused, redraw the progress). */
public class FuncActionEvent {
    public final short type;

    public FuncActionEvent(short type) {
        this.type = type;
    }

    public short getType() {
        return type;
    }
}
