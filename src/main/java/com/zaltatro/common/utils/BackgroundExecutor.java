package com.zaltatro.common.utils;

import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The shared pool that runs work off the main thread.
 */
public class BackgroundExecutor {

    private static volatile BackgroundExecutor instance;

    private final ThreadPoolExecutor pool;

    private HandlerThread looperThread;

    private BackgroundExecutor() {
        final AtomicInteger count = new AtomicInteger();
        int cores = Math.max(2, Runtime.getRuntime().availableProcessors());
        ThreadPoolExecutor executor = new ThreadPoolExecutor(cores, cores, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread t = new Thread(r, "bg-executor-" + count.incrementAndGet());
                        t.setPriority(Thread.NORM_PRIORITY - 1);
                        return t;
                    }
                });
        executor.allowCoreThreadTimeOut(true);
        pool = executor;
    }

    public static BackgroundExecutor getInstance() {
        if (instance == null) {
            synchronized (BackgroundExecutor.class) {
                if (instance == null) {
                    instance = new BackgroundExecutor();
                }
            }
        }
        return instance;
    }

    public static BackgroundExecutor getDefault() {
        return getInstance();
    }

    public static BackgroundExecutor a() {
        return getInstance();
    }

    /** Runs the task on the shared pool, for the static callers. */
    public static void runAsync(Runnable task) {
        getInstance().execute(task);
    }

    public void execute(Runnable task) {
        if (task != null) {
            pool.execute(task);
        }
    }

    public void a(Runnable task) {
        execute(task);
    }

    /** Drops a task that has not started yet. */
    public void cancel(Runnable task) {
        pool.remove(task);
    }

    /** The tasks waiting for a thread. */
    public BlockingQueue<Runnable> getQueue() {
        return pool.getQueue();
    }

    /** A background looper for handlers that work off the main thread. */
    public synchronized Looper getLooper() {
        if (looperThread == null) {
            looperThread = new HandlerThread("bg-executor-looper", Process.THREAD_PRIORITY_BACKGROUND);
            looperThread.start();
        }
        return looperThread.getLooper();
    }

    public synchronized void shutdown() {
        pool.shutdown();
        if (looperThread != null) {
            looperThread.quitSafely();
        }
    }
}
