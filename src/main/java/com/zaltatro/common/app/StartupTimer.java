package com.zaltatro.common.app;

import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Times one screen of the app's start (the splash, the main screen), by id: its steps are logged
 * with the time since start. A screen that goes behind something (a dialog, another app) stops
 * counting there, as the user no longer waits for it. The app's start ends when the main screen is
 * up: {@link #stopForAppStartUp()} stops every timer still running.
 */
public class StartupTimer {

    private static final String TAG = "StartupTimer";
    private static final List<StartupTimer> running = new ArrayList<>();

    private final int id;
    private long startTime;
    private long pausedAt;
    private long duration;
    private boolean started;

    public StartupTimer(int id) {
        this.id = id;
    }

    public static void stopForAppStartUp() {
        List<StartupTimer> timers;
        synchronized (running) {
            timers = new ArrayList<>(running);
        }
        for (StartupTimer timer : timers) {
            timer.stop();
        }
    }

    public void start() {
        startTime = SystemClock.elapsedRealtime();
        pausedAt = 0;
        duration = 0;
        started = true;
        synchronized (running) {
            running.add(this);
        }
    }

    private long elapsed() {
        return (pausedAt > 0 ? pausedAt : SystemClock.elapsedRealtime()) - startTime;
    }

    public void mark(String step) {
        if (started) {
            Log.i(TAG, id + " " + step + " at " + elapsed() + "ms");
        }
    }

    /** The screen went behind something: the time from here on does not count. */
    public void markPaused() {
        if (started && pausedAt == 0) {
            pausedAt = SystemClock.elapsedRealtime();
        }
    }

    public void onActivityPause() {
        markPaused();
    }

    /** The screen drew its first frame. */
    public void markFirstFace() {
        mark("first face");
    }

    public void stop() {
        if (!started) {
            return;
        }
        duration = elapsed();
        started = false;
        synchronized (running) {
            running.remove(this);
        }
        Log.i(TAG, id + " took " + duration + "ms");
    }

    /** The time the screen took, once stopped. */
    public long getDuration() {
        return duration;
    }
}
