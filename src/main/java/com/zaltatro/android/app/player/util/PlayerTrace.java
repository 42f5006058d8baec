package com.zaltatro.android.app.player.util;

import android.content.Context;

import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

/** Reports the player controls' actions (next, previous ...) as trace events. */
public final class PlayerTrace {

    private PlayerTrace() {
    }

    public static void trace(Context context, EasyTraceEvent event) {
        if (event != null) {
            StatisticsReporter.report(new EasyTraceTask(context, event));
        }
    }
}
