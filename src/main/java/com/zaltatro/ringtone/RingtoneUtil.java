package com.zaltatro.ringtone;

import android.text.TextUtils;

/** Helpers of the ringtone flows opened from the player page. */
public final class RingtoneUtil {

    /** The entry that a ringtone report names when its flow has none of its own. */
    public static final String PLAYER_ENTRY = "播放页";

    private RingtoneUtil() {
    }

    /** The entry name that a ringtone report carries: the flow's source, else the player page. */
    public static String getSourceName(String source) {
        return TextUtils.isEmpty(source) ? PLAYER_ENTRY : source;
    }

    /** The entry name of a ringtone report whose source is given by its code: the code itself. */
    public static String getSourceName(int sourceCode) {
        return getSourceName(String.valueOf(sourceCode));
    }
}
