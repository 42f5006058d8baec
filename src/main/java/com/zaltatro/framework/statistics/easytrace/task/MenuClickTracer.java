package com.zaltatro.framework.statistics.easytrace.task;

import android.content.Context;

import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;

/**
 * Traces a click on a row of a song's menu: the row (its id) and where the menu was opened, as a
 * source code or as the page's source path.
 */
public class MenuClickTracer {

    public static void traceMenuClick(int itemId, Context context, int sourceType) {
        EasyTraceTask task = new EasyTraceTask(context, EasyTraceEvent.CLICK_SONG_MENU);
        task.setSvar1(String.valueOf(itemId));
        task.setIvar1(String.valueOf(sourceType));
        StatisticsReporter.report(task);
    }

    public static void traceMenuClickWithSource(int itemId, Context context, String sourcePath) {
        EasyTraceTask task = new EasyTraceTask(context, EasyTraceEvent.CLICK_SONG_MENU);
        task.setSvar1(String.valueOf(itemId));
        task.setFo(sourcePath);
        StatisticsReporter.report(task);
    }
}
