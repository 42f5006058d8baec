package com.zaltatro.android.app.player.event;

import android.graphics.Bitmap;

import com.zaltatro.android.app.player.event.callback.BackgroundTask;
import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.display.mode.LyricTextType;

/**
 * An action on the player page: type (also action) says which; data is the value that goes with
 * it (a seek position, a message, a flag), null when there is none.
 */
public class PlayerActionEvent {
    public final int type;
    public final int action;
    public final Object data;
    private Object[] result;

    public PlayerActionEvent(short type) {
        this(type, null);
    }

    public PlayerActionEvent(short type, Object data) {
        this.type = type;
        this.action = type;
        this.data = data;
    }

    /**
     * The page's answer to a question (types 16, 17, 18, 24, 52, 83), readable once post() returns and
     * handed to the BackgroundTask that came as data, when one did; null before it answers.
     */
    public Object[] getResult() {
        return result;
    }

    /** Type 16: whether the page's views are ready. */
    public void setViewReady(boolean ready) {
        answer(ready);
    }

    /** Type 17: whether the page is ready, and the lyric of its single-line view. */
    public void setShortLyric(boolean ready, LyricData lyric) {
        answer(ready, lyric);
    }

    /** Type 18: the lyric of the full-screen view and the language it shows. */
    public void setFullLyric(LyricData lyric, LyricTextType language) {
        answer(lyric, language);
    }

    /** Type 52: the lyric the scrolling view shows. */
    public void setLyricData(LyricData lyric) {
        answer(lyric);
    }

    /** Type 24: the player's play state. */
    public void setState(int state) {
        answer(state);
    }

    /** Type 83: the playing song's album picture. */
    public void setBitmap(Bitmap bitmap) {
        answer(bitmap);
    }

    private void answer(Object... values) {
        result = values;
        if (data instanceof BackgroundTask) {
            ((BackgroundTask<?>) data).onResult(values);
        }
    }
}
