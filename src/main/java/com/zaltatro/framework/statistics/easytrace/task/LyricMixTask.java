package com.zaltatro.framework.statistics.easytrace.task;

import android.content.Context;

import com.zaltatro.common.statistics.trace.StatisticsItem;

/** A trace of a lyric that was taken over from another version of the song: that song's mix id (mixsongid). */
public class LyricMixTask extends EasyTraceTask {
    public LyricMixTask(Context context, StatisticsItem item) {
        super(context, item);
    }

    public LyricMixTask setMixId(String mixId) {
        setCustom("mixsongid", mixId);
        return this;
    }
}
