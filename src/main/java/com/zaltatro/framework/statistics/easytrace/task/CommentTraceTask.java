package com.zaltatro.framework.statistics.easytrace.task;

import android.content.Context;

import com.zaltatro.common.statistics.trace.StatisticsItem;

/** A trace record of an action on a comment (publish, copy, open, reply). */
public class CommentTraceTask extends EasyTraceTask {

    public CommentTraceTask(StatisticsItem item) {
        super(item);
    }

    public CommentTraceTask(Context context, StatisticsItem item) {
        super(context, item);
    }
}
