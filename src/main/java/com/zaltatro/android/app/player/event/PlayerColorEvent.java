package com.zaltatro.android.app.player.event;

import com.zaltatro.android.app.player.event.callback.BackgroundTask;

/**
 * A colour matter of the player page: type says which (1 a message to show, data its string id;
 * 2 a question whether the page is scrolling, answered through setScrolling; 20 the page's colours
 * (a ColorPair); 80 the page's new base colour; 81 and 82 questions for its colours, answered
 * through setColors and setColor), data what goes with it (a BackgroundTask for the answers).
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
        answer(scrolling);
    }

    /** The page's answer to a type 81 event: its two colours (theme and base, or the custom pair). */
    public void setColors(int first, int second) {
        answer(first, second);
    }

    /** The page's answer to a type 82 event: its base colour. */
    public void setColor(int color) {
        answer(color);
    }

    /** Hands an answer to the BackgroundTask that came as data, when one did. */
    private void answer(Object... values) {
        if (data instanceof BackgroundTask) {
            ((BackgroundTask<?>) data).onResult(values);
        }
    }
}
