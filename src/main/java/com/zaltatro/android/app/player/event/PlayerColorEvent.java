package com.zaltatro.android.app.player.event;

/**
 * A colour matter of the player page: type says which (1 a message to show, data its string id;
 * 2 a question whether the page is scrolling, answered through setScrolling; 20 the page's colours
 * (a ColorPair); 80 the page's new base colour), data what goes with it.
 */
public class PlayerColorEvent {
    public final short type;
    public final Object data;
    private boolean scrolling;

    public PlayerColorEvent(short type) {
        this(type, null);
    }

    public PlayerColorEvent(short type, Object data) {
        this.type = type;
        this.data = data;
    }

    /** The page's answer to a type 2 event. */
    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }
}
