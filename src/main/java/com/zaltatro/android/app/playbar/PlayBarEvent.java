package com.zaltatro.android.app.playbar;

/** Shows or hides the share panel above the playing bar, with an optional message. */
public class PlayBarEvent {

    public final boolean show;
    public final String message;

    public PlayBarEvent(boolean show) {
        this(show, null);
    }

    public PlayBarEvent(boolean show, String message) {
        this.show = show;
        this.message = message;
    }
}
