package com.zaltatro.android.app.player.event.callback;

/**
 * A request to the player page that carries what it needs, or the callback for its answer, as
 * data (a Bundle or a BackgroundTask).
 */
public class PlayerCallbackEvent {
    public final int type;
    /** Set by the poster before it posts when the event was made without it. */
    public Object data;

    public PlayerCallbackEvent(short type) {
        this(type, null);
    }

    public PlayerCallbackEvent(short type, Object data) {
        this.type = type;
        this.data = data;
    }

    /** The page's answer: handed to the BackgroundTask that came as data; without one it goes nowhere. */
    public void setResult(Object... result) {
        if (data instanceof BackgroundTask) {
            ((BackgroundTask<?>) data).onResult(result);
        }
    }
}
