package com.zaltatro.android.app.player.domain.func.data.event;

/** A request from one of the player page's function buttons: type says which (2 download the song). */
public class PlayerFuncEvent {
    public final short type;

    public PlayerFuncEvent(short type) {
        this.type = type;
    }
}
