package com.zaltatro.android.netmusic.discovery.exposure;

import android.content.Context;

import com.zaltatro.common.statistics.trace.StatisticsItem;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

/**
 * A trace of a recommended ("guessed") playlist that the user acted on: the event, with the
 * playlist's special id beside its global collection id.
 */
public class GuessSpecialTraceTask extends EasyTraceTask {

    public GuessSpecialTraceTask(Context context, StatisticsItem item) {
        super(context, item);
    }

    /** The playlist's special id (specialid). */
    public GuessSpecialTraceTask setSpecialId(int specialId) {
        setCustom("specialid", String.valueOf(specialId));
        return this;
    }
}
