package com.zaltatro.fanxing.allinone.base.thread.executor;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * The live part's threads: one background thread for its work (run now, later, or dropped with
 * cancel), and the main thread for what touches the views.
 */
public final class AppExecutor {

    private static volatile Handler background;
    private static final Handler main = new Handler(Looper.getMainLooper());

    private AppExecutor() {
    }

    private static Handler background() {
        if (background == null) {
            synchronized (AppExecutor.class) {
                if (background == null) {
                    HandlerThread thread = new HandlerThread("fx-app-executor");
                    thread.start();
                    background = new Handler(thread.getLooper());
                }
            }
        }
        return background;
    }

    public static void execute(Runnable task) {
        background().post(task);
    }

    public static void executeDelayed(Runnable task, long delayMillis) {
        background().postDelayed(task, delayMillis);
    }

    public static void post(Runnable task) {
        background().post(task);
    }

    public static void postDelayed(Runnable task, long delayMillis) {
        background().postDelayed(task, delayMillis);
    }

    public static void executeOnMain(Runnable task) {
        main.post(task);
    }

    public static void postToMain(Runnable task) {
        main.post(task);
    }

    /** Drops the task where it still waits, on either thread. */
    public static void cancel(Runnable task) {
        background().removeCallbacks(task);
        main.removeCallbacks(task);
    }
}
