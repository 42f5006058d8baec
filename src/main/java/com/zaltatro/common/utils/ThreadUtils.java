/*
 * Sends Runnables to one of three shared, process-wide targets. These are a fixed pool of five
 * worker threads, a single-thread scheduler for immediate or delayed work, and a Handler on the
 * main looper.
 */
package com.zaltatro.common.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class ThreadUtils {
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * At most five tasks run at once; extra tasks wait in the pool's queue.
     */
    private static ExecutorService workerPool = Executors.newFixedThreadPool(5);
    /**
     * The scheduler has one thread, so executeOnScheduler tasks and delayed tasks run one at a
     * time and share that thread.
     */
    private static ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

    public static void executeOnScheduler(Runnable r) {
        scheduler.execute(r);
    }

    /**
     * Execute task in background
     */
    public static void runOnWorkerThread(Runnable r) {
        workerPool.execute(r);
    }

    public static void execute(Runnable r) {
        runOnWorkerThread(r);
    }

    /** Runs r in the background once delayMillis have passed. */
    public static void execute(Runnable r, long delayMillis) {
        // Delayed tasks run on the scheduler thread, not in the worker pool.
        scheduler.schedule(r, delayMillis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    public static void runInBackground(Runnable r) {
        runOnWorkerThread(r);
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void postToMainThread(Runnable r) {
        mainHandler.post(r);
    }

    public static void runOnMainThread(Runnable r) {
        // On the main thread the task runs synchronously before this returns; from any other
        // thread it is queued and runs later.
        if (ThreadUtils.isMainThread()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }

    public static void runOnUiThread(Runnable r) {
        runOnMainThread(r);
    }

    public static void postToMainThreadDelayed(Runnable r, long delay) {
        mainHandler.postDelayed(r, delay);
    }

    public static void removeFromMainThread(Runnable r) {
        // Removes only pending posts of this exact Runnable instance; a task that is already
        // running is not stopped.
        mainHandler.removeCallbacks(r);
    }
}
