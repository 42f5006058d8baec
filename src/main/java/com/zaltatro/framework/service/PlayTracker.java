package com.zaltatro.framework.service;

import android.os.SystemClock;

/** When the handling of the last song end started, for the play trace of the next song. */
public class PlayTracker {
    private volatile long startTime;

    public void start() {
        startTime = SystemClock.elapsedRealtime();
    }
}
