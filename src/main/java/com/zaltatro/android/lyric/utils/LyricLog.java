package com.zaltatro.android.lyric.utils;

import com.zaltatro.common.utils.DebugLog;

/** The desk lyric's debug log: its float window, permission and show steps under one tag. */
public class LyricLog {
    public static final String TAG = "DeskLyric";

    public static void log(String msg) {
        DebugLog.log(TAG, msg);
    }
}
