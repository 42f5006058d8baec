package com.zaltatro.android.netmusic.discovery.flow.trace;

import android.content.Context;

import com.zaltatro.common.statistics.trace.StatisticsItem;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

/**
 * A page-show trace of a discovery page that is divided into categories: the event and its
 * source, with the name of the category shown (category).
 */
public class FlowPageShowTask extends EasyTraceTask {

    public FlowPageShowTask(Context context, StatisticsItem item) {
        super(context, item);
    }

    /** The name of the category the page shows. */
    public FlowPageShowTask setCategory(String categoryName) {
        setCustom("category", categoryName);
        return this;
    }
}
