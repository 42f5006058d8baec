package com.zaltatro.framework.statistics.easytrace.task;

import android.content.Context;

import com.zaltatro.common.statistics.trace.StatisticsItem;

/** A click on an MV among the search results: the event, with the MV's name (sn) beside the common fields. */
public class SearchMvClickTask extends EasyTraceTask {

    public SearchMvClickTask(Context context, StatisticsItem item) {
        super(context, item);
    }

    public SearchMvClickTask setMvName(String mvName) {
        setSn(mvName);
        return this;
    }
}
