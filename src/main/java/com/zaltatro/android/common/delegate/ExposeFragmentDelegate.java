package com.zaltatro.android.common.delegate;

import android.os.SystemClock;

import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

/**
 * Reports how long a page was really seen: the time from the start of an exposure (the page came on
 * screen) to its end goes out with the page's trace task, its spt the time in milliseconds. The page
 * starts and ends exposures as it shows and leaves; a disabled delegate counts none.
 */
public class ExposeFragmentDelegate {

    private final EasyTraceTask task;
    private boolean enabled = true;
    private long startTime = -1;

    public ExposeFragmentDelegate(EasyTraceTask task) {
        this.task = task;
    }

    public void onExposeStart() {
        if (enabled && startTime < 0) {
            startTime = SystemClock.elapsedRealtime();
        }
    }

    /** Ends the exposure under way, if any, and reports it. */
    public void onExposeStop() {
        if (startTime < 0) {
            return;
        }
        long duration = SystemClock.elapsedRealtime() - startTime;
        startTime = -1;
        if (task != null) {
            task.setSpt(String.valueOf(duration));
            StatisticsReporter.report(task);
        }
    }

    public void onExposeEnd() {
        onExposeStop();
    }

    public void startExpose() {
        onExposeStart();
    }

    public void stopExpose() {
        onExposeStop();
    }

    public boolean isExposing() {
        return startTime >= 0;
    }

    public void enable() {
        enabled = true;
    }

    /** Ends the exposure under way and counts no more until enabled again. */
    public void disable() {
        onExposeStop();
        enabled = false;
    }
}
