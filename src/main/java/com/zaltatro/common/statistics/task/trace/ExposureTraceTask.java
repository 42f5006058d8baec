package com.zaltatro.common.statistics.task.trace;

import android.content.Context;

import com.zaltatro.common.statistics.trace.StatisticsItem;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

/** A trace of items shown on screen: the shown songs' hashes travel in the event's hash field. */
public class ExposureTraceTask extends EasyTraceTask {

    public ExposureTraceTask(Context context, StatisticsItem item) {
        super(context, item);
    }

    /** The hashes of the shown items, joined as the caller built them. */
    public ExposureTraceTask setHashes(String hashes) {
        setSh(hashes);
        return this;
    }
}
