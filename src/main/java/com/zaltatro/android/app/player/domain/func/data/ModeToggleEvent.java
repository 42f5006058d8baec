package com.zaltatro.android.app.player.domain.func.data;

/** A play mode switched on the player page: type says which (18 the run mode), value to what. */
public class ModeToggleEvent {
    public final int type;
    public final Object value;

    public ModeToggleEvent(int type, Object value) {
        this.type = type;
        this.value = value;
    }
}
