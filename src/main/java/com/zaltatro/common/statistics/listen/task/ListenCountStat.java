package com.zaltatro.common.statistics.listen.task;

import android.content.Context;

import com.zaltatro.common.statistics.trace.StatisticsItem;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

/**
 * How long a whole song recognition took, from its start: the milliseconds (st), where it was
 * started from (fo) and the page (svar2).
 */
public class ListenCountStat extends EasyTraceTask {
    public ListenCountStat(Context context, long duration, StatisticsItem item, String source) {
        super(context, item, source);
        setSt(String.valueOf(duration));
    }

    public ListenCountStat setPagePath(String pagePath) {
        setSvar2(pagePath);
        return this;
    }
}
