package com.zaltatro.framework.service.state;

import android.os.SystemClock;

import com.zaltatro.framework.service.util.ServiceLog;

/**
 * Follows the local player's state for the playback trace: each state that the player enters
 * (2 stopped, 3 playing, 4 paused) with the time it entered it, and a count of the changes that
 * listeners were told about (seeks, mode switches).
 */
public class PlayStateTracker {
    private static final String TAG = "PlayStateTracker";
    private static final PlayStateTracker INSTANCE = new PlayStateTracker();

    private int state;
    private long stateTime;
    private int changes;

    public static PlayStateTracker getInstance() {
        return INSTANCE;
    }

    public synchronized void track(int newState) {
        long now = SystemClock.elapsedRealtime();
        if (state != 0) {
            ServiceLog.trace(TAG, "state " + state + " lasted " + (now - stateTime) + " ms, now " + newState);
        }
        state = newState;
        stateTime = now;
    }

    public synchronized void onStateChanged() {
        changes++;
    }

    public synchronized int getState() {
        return state;
    }

    public synchronized int getChangeCount() {
        return changes;
    }
}
