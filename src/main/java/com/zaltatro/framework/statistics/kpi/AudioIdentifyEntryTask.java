package com.zaltatro.framework.statistics.kpi;

import android.content.Context;

import com.zaltatro.common.statistics.trace.task.StatisticsEvent;

/** The song recognition's entry was shown; where (svar1: 1 the search page). */
public class AudioIdentifyEntryTask extends StatisticsEvent {

    static final com.zaltatro.framework.statistics.easytrace.EasyTraceEvent AUDIO_IDENTIFY_ENTRY =
            new com.zaltatro.framework.statistics.easytrace.EasyTraceEvent(59407, "KPI_AUDIO_IDENTIFY_ENTRY", "曝光", "听歌识曲入口");

    public AudioIdentifyEntryTask(Context context, int entry) {
        super(context, AUDIO_IDENTIFY_ENTRY);
        setSvar1(String.valueOf(entry));
    }
}
