package com.zaltatro.common.statistics.trace.task;

import android.content.Context;

import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

/**
 * A trace record of a favourite (a song kept in or taken out of a list) that came from a dynamic:
 * besides the event's own fields it carries the dynamic's id.
 */
public class FavTraceTask extends EasyTraceTask {

    public FavTraceTask(Context context, EasyTraceEvent event) {
        super(context, event);
    }

    public FavTraceTask setDynamicId(String dynamicId) {
        setCustom("dynamic_id", dynamicId);
        return this;
    }
}
