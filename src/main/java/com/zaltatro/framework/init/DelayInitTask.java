package com.zaltatro.framework.init;

import java.util.ArrayList;
import java.util.List;

/**
 * The start-up work that waits until the first page has shown: the jobs posted to it run once,
 * when {@link #start} is called; jobs posted later run at once.
 */
public final class DelayInitTask {
    private static final DelayInitTask INSTANCE = new DelayInitTask();

    private final List<Runnable> pending = new ArrayList<>();
    private boolean started;

    public static DelayInitTask getInstance() {
        return INSTANCE;
    }

    /** Runs the job now when the start has come, else keeps it for {@link #start}. */
    public void post(Runnable job) {
        synchronized (this) {
            if (!started) {
                pending.add(job);
                return;
            }
        }
        job.run();
    }

    /** Runs the kept jobs, once; later calls do nothing. */
    public void start() {
        List<Runnable> jobs;
        synchronized (this) {
            if (started) {
                return;
            }
            started = true;
            jobs = new ArrayList<>(pending);
            pending.clear();
        }
        for (Runnable job : jobs) {
            job.run();
        }
    }
}
