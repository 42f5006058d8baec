package com.zaltatro.shortvideo.media.log;

import android.util.Log;

/** Log of the short-video media pipeline (record, encode, process), written to logcat. */
public class SVLog {

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
