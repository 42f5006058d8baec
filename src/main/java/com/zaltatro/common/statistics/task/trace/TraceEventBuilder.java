package com.zaltatro.common.statistics.task.trace;

import android.content.Context;

import com.zaltatro.common.statistics.trace.StatisticsItem;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

/** A trace record of a singer's button (e.g. following them): the event's fields and the singer's name. */
public class TraceEventBuilder extends EasyTraceTask {

    public TraceEventBuilder(Context context, StatisticsItem item) {
        super(context, item);
    }

    public TraceEventBuilder setSingerName(String singerName) {
        setCustom("singer", singerName);
        return this;
    }
}
