package com.zaltatro.framework.statistics.easytrace.task;

import android.content.Context;

import com.zaltatro.common.statistics.trace.StatisticsItem;

/** The trace of a record ad on the player page; the ad's extra goes with it. */
public class AdRecordStatTask extends EasyTraceTask {

    public AdRecordStatTask(Context context, StatisticsItem item) {
        super(context, item);
    }

    public AdRecordStatTask setAdExtra(String extra) {
        setCustom("ad_extra", extra);
        return this;
    }
}
