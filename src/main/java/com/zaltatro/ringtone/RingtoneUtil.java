package com.zaltatro.ringtone;

/** Helpers of the ringtone and long-audio flows, shared by the pages that start them. */
public final class RingtoneUtil {

    /** The player page (its menu and its ringtone video flows). */
    public static final int SOURCE_PLAYER = 2;
    /** The search page. */
    public static final int SOURCE_SEARCH = 3;

    private RingtoneUtil() {
    }

    /** The entry name that a report carries for a source code; "其他" for a code no page uses. */
    public static String getSourceName(int source) {
        switch (source) {
            case SOURCE_PLAYER:
                return "播放页";
            case SOURCE_SEARCH:
                return "搜索";
            default:
                return "其他";
        }
    }
}
