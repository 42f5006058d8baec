package com.zaltatro.framework.musicfees;

import android.text.TextUtils;

/**
 * Reads the playable code that the song service hands with a song: "0" (or none) when the song
 * may be played, any other code names why it may not (no rights, removed, region).
 */
public final class FeeChecker {
    private FeeChecker() {
    }

    public static boolean isPlayable(String playableCode) {
        return TextUtils.isEmpty(playableCode) || "0".equals(playableCode.trim());
    }
}
