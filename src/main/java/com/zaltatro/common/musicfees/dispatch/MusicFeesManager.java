/*
 * Process-wide singleton that runs fee tasks through one bounded queue of 12. A QueueProcessor
 * drains the queue, and a QueueMonitor beside it receives the QueueListener. addTask drops skipped
 * tasks, checks for a stuck current task, and then queues the task, hands it to onEnqueued or
 * resets its counter. A current task counts as stuck when more than 3 seconds have passed since
 * the previous check. release stops both workers and init starts new ones on the same final queue,
 * so tasks still waiting are kept across the restart.
 */
package com.zaltatro.common.musicfees.dispatch;

import android.annotation.SuppressLint;
import android.os.SystemClock;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.exceptionreport.ExceptionReporter;
import com.zaltatro.common.utils.DebugLog;

import java.util.concurrent.ArrayBlockingQueue;

public class MusicFeesManager {
    /**
     * add throws IllegalStateException when the queue is full. addTask catches it, so a task that
     * arrives at a full queue is dropped.
     */
    private final ArrayBlockingQueue<FeeTask<?>> taskQueue = new ArrayBlockingQueue<FeeTask<?>>(12);
    private QueueProcessor processor;
    private QueueMonitor monitor;
    /**
     * volatile so the double-checked lock in getInstance publishes a fully built manager.
     */
    private static volatile MusicFeesManager instance = null;
    private long lastCheckTime;
    /**
     * Static and starting at 0, so the first qualifying report in a process goes out; after that,
     * at most one report per hour.
     */
    private static long lastReportTime;

    private MusicFeesManager() {
        initialize();
    }

    @SuppressLint("Assert")
    public static MusicFeesManager getInstance() {
        // This only runs when Java assertions are enabled.
        assert KGCommonApplication.isSupportProcess();
        if (instance == null) {
            synchronized (MusicFeesManager.class) {
                if (instance == null) {
                    instance = new MusicFeesManager();
                }
            }
        }
        return instance;
    }

    public static void release() {
        synchronized (MusicFeesManager.class) {
            if (instance != null) {
                // Stops the workers but keeps the instance, so getInstance returns the stopped
                // manager until init is called.
                instance.stopWorkers();
            }
        }
    }

    /** Starts the queue's workers again, as after a release. */
    public synchronized void init() {
        initialize();
    }

    /** Checks the fees of the play queue's songs again, as after the user's assets changed. */
    public void syncFees() {
        com.zaltatro.framework.service.entity.KGMusicWrapper[] queue =
                com.zaltatro.framework.service.util.PlaybackServiceUtil.getQueue();
        if (queue != null && queue.length > 0) {
            addTask(new com.zaltatro.framework.musicfees.ListFeeTask(queue));
        }
    }

    private void initialize() {
        // Stops any previous workers first, so each call replaces the processor and monitor rather
        // than adding more.
        stopWorkers();
        processor = new QueueProcessor(taskQueue);
        processor.start();
        monitor = new QueueMonitor();
        monitor.startMonitor();
    }

    private void stopWorkers() {
        if (processor != null) {
            processor.quit();
        }
        if (monitor != null) {
            monitor.stopMonitor();
        }
    }

    private void checkStuck() {
        long current = SystemClock.elapsedRealtime();
        // lastCheckTime starts at 0, so the first call always checks. With the previous check at 0
        // ms, calls at 2500 ms skip and a call at 3500 ms checks.
        if(current - lastCheckTime > 3000) {
            try {
                FeeTask<?> task = getCurrentTask();
                if(task != null) {
                    FeeCallback callback = task.callback2;
                    // Any task that is current at check time is treated as stuck. Its callback, if
                    // set, gets onAbort, and every waiting task is then removed from the queue.
                    boolean cancel = callback != null;
                    if(cancel) {
                        callback.onAbort();
                    }
                    taskQueue.clear();
                    // Reports the abort flag, task class, key and error code, separated by commas.
                    ExceptionReporter.getInstance().report(11761560, (cancel + "," + task.getClass() + "," + task.getKey() + "," + task.getErrorCode()));
                }
            } catch (Exception e) {
                ExceptionReporter.getInstance().report(11761560, e);
            }
            // Updated even after an exception, so a failing check also waits 3 seconds before the
            // next one.
            lastCheckTime = SystemClock.elapsedRealtime();
        }
    }

    public void addTask(FeeTask<?> task) {
        assert task != null;
        // A skipped task returns before the stuck check, so it never triggers one.
        if(task.isSkipped()) {
            return;
        }
        checkStuck();
        if(task.canRun()) {
            // When queueing is not allowed, the task only gets onEnqueued. A task that cannot run
            // only has its counter reset.
            if(task.canQueue()) {
                reportQueueState();
                try {
                    taskQueue.add(task);
                } catch (IllegalStateException e) {
                    DebugLog.e(e);
                }
            } else {
                task.onEnqueued();
            }
        } else {
            task.resetCounter();
        }
    }

    private void reportQueueState() {
        try {
            long time = System.currentTimeMillis();
            // Math.abs means a clock set back within the hour also holds the report back.
            if (Math.abs(time - lastReportTime) < 60 * 60 * 1000) {
                return;
            }
            // Reports only when more than 2 tasks are waiting, e.g. 3 queued tasks.
            if (taskQueue.size() > 2) {
                lastReportTime = System.currentTimeMillis();
                int indx = 0;
                StringBuilder sb = new StringBuilder();
                {
                    FeeTask current = getCurrentTask();
                    if(current != null) {
                        sb.append(current.getClass());
                        sb.append(",");
                        sb.append(current.getKey());
                        sb.append(",");
                        sb.append(current.getErrorCode());
                        sb.append("\n");
                    }
                }
                // Copies the queue before iterating. The loop stops after the first entry, so the
                // report holds the current task and at most one waiting task.
                ArrayBlockingQueue<FeeTask<?>> l = new ArrayBlockingQueue<FeeTask<?>>(12);
                l.addAll(taskQueue);
                for(FeeTask<?> task:l) {
                    if(indx >= 1) {
                        break;
                    }
                    if(task != null) {
                        sb.append(task.getClass());
                        sb.append(",");
                        sb.append(task.getKey());
                        sb.append(",");
                        sb.append(task.getErrorCode());
                        sb.append("\n");
                    }
                    indx ++;
                }
                DebugLog.print("MusicFeesManager_Exception", sb.toString());
                ExceptionReporter.getInstance().report(11280582, sb.toString());
            }
        } catch (Throwable e) {
            DebugLog.e(e);
        }
    }

    public FeeTask<?> getCurrentTask() {
        if(processor != null) {
            FeeTask<?> t = processor.getCurrentTask();
            // Returns null when there is no processor or it has no current task.
            if(t != null) {
                return t;
            }
        }
        return null;
    }

    public void setListener(QueueListener listener) {
        if(monitor != null) {
            monitor.setListener(listener);
        }
    }
}
