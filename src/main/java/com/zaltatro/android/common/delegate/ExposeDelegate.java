package com.zaltatro.android.common.delegate;

import android.os.SystemClock;

import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

/**
 * Reports how long a page was seen: start when it shows, stop when it goes. Each stop after a
 * start reports the task with the page's source path (fo) and the time seen in ms (st).
 */
public class ExposeDelegate {
    private final DelegateFragment fragment;
    private final EasyTraceTask task;
    private long startTime;

    public ExposeDelegate(DelegateFragment fragment, EasyTraceTask task) {
        this.fragment = fragment;
        this.task = task;
    }

    public void start() {
        if (startTime == 0) {
            startTime = SystemClock.elapsedRealtime();
        }
    }

    public void stop() {
        if (startTime == 0) {
            return;
        }
        long seen = SystemClock.elapsedRealtime() - startTime;
        startTime = 0;
        task.setFo(fragment.getSourcePath()).setSt(String.valueOf(seen));
        StatisticsReporter.report(task);
    }
}
