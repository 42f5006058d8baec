package com.zaltatro.android.app.player.event;

import com.zaltatro.android.app.player.event.callback.BackgroundTask;

/**
 * A player page event: its type code and the values that go with it. A BackgroundTask among the
 * values is the poster's callback for the answer (type 24 asks whether the page is in front).
 */
public class PlayerEvent {
    public int type;
    public Object[] data;
    private boolean inForeground;

    public PlayerEvent() {
    }

    public PlayerEvent(int type, Object... data) {
        this.type = type;
        this.data = data;
    }

    public int getWhat() {
        return type;
    }

    /** The value at index, or null when there is none. */
    public Object getArgument(int index) {
        return data == null || index < 0 || index >= data.length ? null : data[index];
    }

    public boolean isInForeground() {
        return inForeground;
    }

    /** Hands another answer (type 52: the lyric time of the page's slide) to the poster's callback, if one came with the event. */
    public void reply(Object answer) {
        if (data != null) {
            for (Object value : data) {
                if (value instanceof BackgroundTask) {
                    ((BackgroundTask<?>) value).onResult(answer);
                }
            }
        }
    }

    /** Records the answer and hands it to the poster's callback, if one came with the event. */
    public void setInForeground(boolean inForeground) {
        this.inForeground = inForeground;
        if (data != null) {
            for (Object value : data) {
                if (value instanceof BackgroundTask) {
                    ((BackgroundTask<?>) value).onResult(inForeground);
                }
            }
        }
    }
}
