package com.zaltatro.shortvideo.media.effect.log;

import android.util.Log;

/** Log of the short-video effect filters (lyric and map overlays), written to logcat. */
public class MediaEffectLog {

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
