package com.zaltatro.framework.lyric;

import android.text.TextUtils;

/** The lyrics the player holds, as results to check: index 0 is the lyric of the song playing now. */
public class LyricStore {

    /** Whether a held lyric loaded, and whether it has any text. */
    public static class LyricResult {
        private final LyricData data;

        public LyricResult(LyricData data) {
            this.data = data;
        }

        public boolean isValid() {
            return data != null && !data.failed;
        }

        public boolean isEmpty() {
            return data == null || TextUtils.isEmpty(data.content);
        }
    }

    /** The result at index; null for any index but 0 or while no lyric is held. */
    public LyricResult getResult(int index) {
        LyricData data = index == 0 ? LyricManager.getInstance().getLyricData() : null;
        return data == null ? null : new LyricResult(data);
    }
}
