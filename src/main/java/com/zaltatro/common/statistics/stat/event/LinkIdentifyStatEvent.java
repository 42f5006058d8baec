package com.zaltatro.common.statistics.stat.event;

import android.content.Context;

import com.zaltatro.common.statistics.trace.StatisticsItem;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;

/**
 * One song recognition by link: how long it took (ivar1, in the caller's unit), the first
 * result's extra info (svar1) and how it was run (svar2, e.g. in the foreground).
 */
public class LinkIdentifyStatEvent extends StatisticsEvent {
    public LinkIdentifyStatEvent(Context context, double duration, String extInfo, StatisticsItem item, String mode) {
        super(context, item);
        setIvar1(String.valueOf(duration));
        setSvar1(extInfo == null ? "" : extInfo);
        setSvar2(mode == null ? "" : mode);
    }
}
