package com.zaltatro.common.utils;

import android.os.SystemClock;

/** Records when the main screen last came back to the front (elapsed real time). */
public class AppResumeHelper {

    private static volatile long lastResumeTime;

    public static void onResume() {
        lastResumeTime = SystemClock.elapsedRealtime();
    }
}
