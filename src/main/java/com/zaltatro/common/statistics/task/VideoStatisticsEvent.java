package com.zaltatro.common.statistics.task;

import android.content.Context;

import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;

/** A report about a video being played: the event with the fields that the video pages set on it. */
public class VideoStatisticsEvent extends StatisticsEvent {

    public VideoStatisticsEvent(Context context, EasyTraceEvent event) {
        super(context, event);
    }
}
