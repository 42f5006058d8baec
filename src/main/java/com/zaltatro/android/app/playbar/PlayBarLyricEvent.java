package com.zaltatro.android.app.playbar;

import com.zaltatro.framework.lyric.LyricData;

/**
 * Asks the playing bar about its lyric line: what 297 wants to know whether a lyric is shown and
 * its data, what 304 only whether one is shown. The answer goes to the asker's callback.
 */
public class PlayBarLyricEvent {

    /** Hears the playing bar's answer. */
    public interface Callback {
        void onReply(boolean hasLyric, LyricData data);
    }

    public final int what;
    private final Callback callback;

    public PlayBarLyricEvent(int what, Callback callback) {
        this.what = what;
        this.callback = callback;
    }

    public void reply(boolean hasLyric, LyricData data) {
        if (callback != null) {
            callback.onReply(hasLyric, data);
        }
    }

    public void reply(boolean hasLyric) {
        reply(hasLyric, null);
    }
}
