package com.zaltatro.framework.statistics.easytrace.task;

import android.content.Context;

import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.StatisticsItem;

/**
 * A click trace: on an item, optionally of a page (its identifier, ft) coming from a source path.
 */
public class ClickTraceTask extends EasyTraceTask {
    public ClickTraceTask(Context context, StatisticsItem item) {
        super(context, item);
    }

    public ClickTraceTask(String identifier, String sourcePath, StatisticsItem item) {
        super(item);
        setFt(identifier);
        setFo(sourcePath);
    }

    /** Reports a click on the view with the given id. */
    public static void traceClick(int viewId) {
        EasyTraceTask task = new EasyTraceTask(ITEM_CLICK);
        task.setSvar1(String.valueOf(viewId));
        StatisticsReporter.report(task);
    }

    /** Reports a click on the view with the given id, on the page at sourcePath. */
    public static void traceClick(int viewId, String sourcePath) {
        EasyTraceTask task = new EasyTraceTask(ITEM_CLICK);
        task.setSvar1(String.valueOf(viewId));
        task.setFo(sourcePath);
        StatisticsReporter.report(task);
    }

    /** Reports the click event (a menu's item), with what it was about (ft) and where it was made (fo). */
    public static void trace(StatisticsItem event, String target, String sourcePath) {
        EasyTraceTask task = new EasyTraceTask(event);
        task.setFt(target);
        task.setFo(sourcePath);
        StatisticsReporter.report(task);
    }

    /** Reports a click on the view with the given id, on the page at sourcePath (the context is the page's). */
    public static void traceClick(int viewId, Context context, String sourcePath) {
        EasyTraceTask task = new EasyTraceTask(context, ITEM_CLICK);
        task.setSvar1(String.valueOf(viewId));
        task.setFo(sourcePath);
        StatisticsReporter.report(task);
    }
}
