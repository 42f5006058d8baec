package com.zaltatro.android.app.boot.splash;

import android.os.Bundle;

import com.zaltatro.common.app.StartupTimer;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the cold-start splash once the main screen has its first frame. A screen's startup timer
 * may listen to the splash's steps until it has drawn; a restored screen (saved state) or the very
 * first start of the app (the guide shows then) gets no splash.
 */
public class BootSplashHelper {
    private static final BootSplashHelper instance = new BootSplashHelper();

    private final List<StartupTimer> timers = new ArrayList<>();
    private boolean started;

    public static BootSplashHelper getInstance() {
        return instance;
    }

    public synchronized void register(StartupTimer timer) {
        if (timer != null && !timers.contains(timer)) {
            timers.add(timer);
        }
    }

    public synchronized void unregister(StartupTimer timer) {
        timers.remove(timer);
    }

    /** True once start has run in this process. */
    public synchronized boolean isStarted() {
        return started;
    }

    public void start(Bundle savedInstanceState, boolean firstStart) {
        List<StartupTimer> listeners;
        synchronized (this) {
            if (started) {
                return;
            }
            started = true;
            listeners = new ArrayList<>(timers);
        }
        BootSplashManager manager = BootSplashManager.getInstance();
        if (savedInstanceState != null || firstStart) {
            manager.setSplashVisible(false);
            return;
        }
        manager.setColdStart(true);
        manager.markStartTime();
        for (StartupTimer timer : listeners) {
            timer.mark("boot splash start");
        }
    }
}
