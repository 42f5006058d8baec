package com.zaltatro.android.mv.list;

import android.content.Context;

import com.zaltatro.common.statistics.trace.StatisticsItem;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

/**
 * The trace of a collect on an MV: the event, where it was made (fo), and the MV's singer (svar1)
 * and kind, MV or short film (svar2), beside the common song fields.
 */
public class MvFavoriteStatTask extends EasyTraceTask {

    public MvFavoriteStatTask(Context context, StatisticsItem item, String from) {
        super(context, item, from);
    }

    public MvFavoriteStatTask setSingerName(String singerName) {
        setSvar1(singerName);
        return this;
    }

    public MvFavoriteStatTask setMvType(String mvType) {
        setSvar2(mvType);
        return this;
    }
}
