package com.zaltatro.ktv.android.common.helper;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread, now or after a delay, from any thread (work that touches views).
 */
public final class UiHandler {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private UiHandler() {
    }

    public static void postDelayed(Runnable task, long delayMillis) {
        MAIN.postDelayed(task, delayMillis);
    }
}
