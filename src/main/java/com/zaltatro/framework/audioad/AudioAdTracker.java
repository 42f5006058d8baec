package com.zaltatro.framework.audioad;

import android.os.SystemClock;

import com.zaltatro.framework.audioad.log.AdLogger;

/**
 * Follows one audio ad's playback (loaded, started, paused, resumed, completed, stopped) and how
 * long it actually played; each step is logged for the ad reports.
 */
public class AudioAdTracker {

    private long playedMs;
    private long startedAt = -1;

    public void onLoad() {
        playedMs = 0;
        startedAt = -1;
        AdLogger.log("load");
    }

    public void onStart() {
        startedAt = SystemClock.elapsedRealtime();
        AdLogger.log("start");
    }

    public void onPause() {
        hold();
        AdLogger.log("pause");
    }

    public void onResume() {
        startedAt = SystemClock.elapsedRealtime();
        AdLogger.log("resume");
    }

    public void onComplete() {
        hold();
        AdLogger.log("complete " + playedMs);
    }

    public void onStop() {
        hold();
        AdLogger.log("stop " + playedMs);
    }

    private void hold() {
        if (startedAt >= 0) {
            playedMs += SystemClock.elapsedRealtime() - startedAt;
            startedAt = -1;
        }
    }
}
