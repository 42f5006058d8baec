package com.zaltatro.android.lyric.utils;

import android.content.Context;

import com.zaltatro.common.permission.KGPermission;
import com.zaltatro.framework.lyric.LyricManager;

/** What the desk lyric needs to know about the device before its float window shows. */
public class LyricUtils {

    /** Whether the app may draw its float window (the desk lyric) over other apps. */
    public static boolean checkFloatWindowPermission(Context context) {
        return context != null && KGPermission.hasFloatWindowPermission(context);
    }

    /** The desk lyric's state for the log: the float window permission and whether a lyric view shows now. */
    public static String getLyricState(Context context) {
        return "floatPermission=" + checkFloatWindowPermission(context)
                + ", lyricShown=" + LyricManager.getInstance().isLyricVisible();
    }
}
