package com.zaltatro.android.app.player.domain.func.data;

/** A click in the player page's function area: type says which, value what goes with it. */
public class PlayerMoreClickEvent {
    public final int type;
    public final Object value;

    public PlayerMoreClickEvent(short type) {
        this(type, null);
    }

    public PlayerMoreClickEvent(short type, Object value) {
        this.type = type;
        this.value = value;
    }
}
