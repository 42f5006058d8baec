package com.zaltatro.android.app.player.domain.func.event;

/** A notice from the player's control bar to the page, by code (19: the progress and time texts were redrawn). */
public class FuncNotifyEvent {
    public final short type;

    public FuncNotifyEvent(short type) {
        this.type = type;
    }

    public short getType() {
        return type;
    }
}
