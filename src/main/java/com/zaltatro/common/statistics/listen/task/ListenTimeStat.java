package com.zaltatro.common.statistics.listen.task;

import android.content.Context;

import com.zaltatro.common.statistics.trace.StatisticsItem;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

/**
 * How long a song recognition took until its result: the milliseconds (st), the song it found
 * (svar1), where it was started from (fo) and the page (svar2).
 */
public class ListenTimeStat extends EasyTraceTask {
    public ListenTimeStat(Context context, long duration, String songName, StatisticsItem item, String source) {
        super(context, item, source);
        setSt(String.valueOf(duration));
        setSvar1(songName);
    }

    public ListenTimeStat setPagePath(String pagePath) {
        setSvar2(pagePath);
        return this;
    }
}
