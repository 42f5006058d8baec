package com.zaltatro.common.statistics.trace.task;

import android.content.Context;

import com.zaltatro.common.statistics.trace.StatisticsItem;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

/** A trace record of one event, reported with the setters of {@link EasyTraceTask}. */
public class KGTraceTask extends EasyTraceTask {

    public KGTraceTask(Context context, StatisticsItem item) {
        super(context, item);
    }
}
