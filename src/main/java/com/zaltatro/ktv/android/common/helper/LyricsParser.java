package com.zaltatro.ktv.android.common.helper;

import android.os.Handler;
import android.os.Looper;

/** Runs work on the main thread after a delay, for pages that hold no handler of their own. */
public class LyricsParser {
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private LyricsParser() {
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        MAIN_HANDLER.postDelayed(runnable, delayMillis);
    }
}
