package com.zaltatro.common.musicfees.dispatch;

/** Told by the fee queue (through its QueueMonitor) when a fee task starts and when it is done. */
public interface QueueListener {
    void onTaskStart(FeeTask<?> task);

    void onTaskFinish(FeeTask<?> task);
}
