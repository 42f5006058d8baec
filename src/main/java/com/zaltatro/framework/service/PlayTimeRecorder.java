package com.zaltatro.framework.service;

import android.os.SystemClock;

/** How long the current song has played, ms, counted from when the recorder was made. */
public class PlayTimeRecorder {
    private final long startTime = SystemClock.elapsedRealtime();

    public long getPlayTime() {
        return SystemClock.elapsedRealtime() - startTime;
    }
}
