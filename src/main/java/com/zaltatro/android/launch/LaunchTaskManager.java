package com.zaltatro.android.launch;

import com.zaltatro.common.utils.BackgroundExecutor;

import java.util.ArrayList;
import java.util.List;

/**
 * The work that waits for the main screen's start: parts of the app register it, and the main
 * screen runs it once, off the main thread, when it has started. Work registered after that runs
 * at once.
 */
public class LaunchTaskManager {

    private static final List<Runnable> tasks = new ArrayList<>();
    private static boolean launched;

    public static void register(Runnable task) {
        boolean runNow;
        synchronized (tasks) {
            runNow = launched;
            if (!runNow) {
                tasks.add(task);
            }
        }
        if (runNow) {
            BackgroundExecutor.getInstance().execute(task);
        }
    }

    public static void run() {
        final List<Runnable> pending;
        synchronized (tasks) {
            if (launched) {
                return;
            }
            launched = true;
            pending = new ArrayList<>(tasks);
            tasks.clear();
        }
        for (Runnable task : pending) {
            BackgroundExecutor.getInstance().execute(task);
        }
    }
}
