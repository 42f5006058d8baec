package com.zaltatro.android.app.player.domain.func.event.action;

/**
 * A state change for the player's control bar, by code: 85 similar-song mode on, 84 off, 82 show
 * the mode image.
 */
public class FuncStateEvent {
    public final short type;

    public FuncStateEvent(short type) {
        this.type = type;
    }

    public short getType() {
        return type;
    }
}
