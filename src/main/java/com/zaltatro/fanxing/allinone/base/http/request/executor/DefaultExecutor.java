package com.zaltatro.fanxing.allinone.base.http.request.executor;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The executor of asynchronous live-service requests when the builder was given none: a small pool
 * whose waiting tasks run highest priority first, in order of arrival within one priority.
 */
public final class DefaultExecutor implements Executor2 {
    private static final int POOL_SIZE = 4;

    private static final class Holder {
        private static final DefaultExecutor INSTANCE = new DefaultExecutor();
    }

    public static DefaultExecutor getInstance() {
        return Holder.INSTANCE;
    }

    private final AtomicLong sequence = new AtomicLong();
    private final ThreadPoolExecutor pool;

    private DefaultExecutor() {
        final AtomicInteger count = new AtomicInteger();
        pool = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, 30, TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>(),
                new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread thread = new Thread(r, "FANet-" + count.incrementAndGet());
                        thread.setDaemon(true);
                        return thread;
                    }
                });
        pool.allowCoreThreadTimeOut(true);
    }

    @Override
    public void execute(Runnable task, int priority) {
        if (task != null) {
            pool.execute(new PriorityTask(task, priority, sequence.getAndIncrement()));
        }
    }

    private static final class PriorityTask implements Runnable, Comparable<PriorityTask> {
        private final Runnable task;
        private final int priority;
        private final long order;

        PriorityTask(Runnable task, int priority, long order) {
            this.task = task;
            this.priority = priority;
            this.order = order;
        }

        @Override
        public void run() {
            task.run();
        }

        @Override
        public int compareTo(PriorityTask other) {
            if (priority != other.priority) {
                return priority > other.priority ? -1 : 1;
            }
            return order < other.order ? -1 : (order == other.order ? 0 : 1);
        }
    }
}
