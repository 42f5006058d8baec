package com.zaltatro.android.app.player.event.callback;

/**
 * A request to the player page that carries what it needs, or the callback for its answer, as
 * data (a Bundle or a BackgroundTask).
 */
public class PlayerCallbackEvent {
    public final int type;
    public final Object data;

    public PlayerCallbackEvent(short type, Object data) {
        this.type = type;
        this.data = data;
    }
}
