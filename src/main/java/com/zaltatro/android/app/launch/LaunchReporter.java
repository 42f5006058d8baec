package com.zaltatro.android.app.launch;

import android.os.Build;
import android.os.Process;
import android.os.SystemClock;

import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

/**
 * Reports that the main screen came up after a launch, with the time since the process started
 * (svar1, in ms, where the system tells it). Run off the main thread.
 */
public class LaunchReporter {

    public void report() {
        EasyTraceTask task = new EasyTraceTask(EasyTraceEvent.LAUNCH_TRACE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            task.setSvar1(String.valueOf(SystemClock.elapsedRealtime() - Process.getStartElapsedRealtime()));
        }
        StatisticsReporter.report(task);
    }
}
