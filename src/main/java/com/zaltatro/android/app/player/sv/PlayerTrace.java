package com.zaltatro.android.app.player.sv;

import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

/** Reports the player page's clicks (share, ...) as trace events. */
public final class PlayerTrace {

    private PlayerTrace() {
    }

    /** Reports the event once. */
    public static void report(EasyTraceEvent event) {
        if (event != null) {
            StatisticsReporter.report(new EasyTraceTask(event));
        }
    }
}
