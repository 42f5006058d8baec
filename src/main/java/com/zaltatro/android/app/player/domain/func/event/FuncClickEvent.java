package com.zaltatro.android.app.player.domain.func.event;

/** A click on one of the player page's function buttons: type says which, value what goes with it. */
public class FuncClickEvent {
    public final int type;
    public final Object value;

    public FuncClickEvent(short type) {
        this(type, null);
    }

    public FuncClickEvent(short type, Object value) {
        this.type = type;
        this.value = value;
    }
}
