package com.zaltatro.common.statistics.trace.task;

import android.content.Context;

import com.zaltatro.common.statistics.trace.StatisticsItem;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

/**
 * A trace of a tap on a top tag of a comment list: the caller sets the tag's name (svar1), the id
 * of what the comments belong to (svar2) and the list's module code (ivar1).
 */
public class TagClickTraceTask extends EasyTraceTask {

    public TagClickTraceTask(Context context, StatisticsItem item) {
        super(context, item);
    }
}
