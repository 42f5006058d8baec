package com.zaltatro.common.musicfees.dispatch;

/**
 * Watches the fee queue for a listener: while started it is the process's monitor, and the
 * QueueProcessor reports each task's start and end to it.
 */
public class QueueMonitor {
    private static volatile QueueMonitor active;

    private volatile QueueListener listener;

    public void startMonitor() {
        active = this;
    }

    public void stopMonitor() {
        if (active == this) {
            active = null;
        }
    }

    public void setListener(QueueListener listener) {
        this.listener = listener;
    }

    static void taskStarted(FeeTask<?> task) {
        QueueMonitor monitor = active;
        QueueListener l = monitor == null ? null : monitor.listener;
        if (l != null) {
            l.onTaskStart(task);
        }
    }

    static void taskFinished(FeeTask<?> task) {
        QueueMonitor monitor = active;
        QueueListener l = monitor == null ? null : monitor.listener;
        if (l != null) {
            l.onTaskFinish(task);
        }
    }
}
