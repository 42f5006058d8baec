package com.zaltatro.common.statistics.core.task;

import android.content.Context;

import com.zaltatro.common.statistics.trace.StatisticsItem;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

/**
 * The trace of one use of a function (e.g. an audio ad's play), with how it ended (status).
 */
public class FunctionTask extends EasyTraceTask {
    public FunctionTask(Context context, StatisticsItem item) {
        super(context, item);
    }

    public FunctionTask setStatus(String status) {
        set("status", status);
        return this;
    }
}
