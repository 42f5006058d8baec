package com.zaltatro.ktv.stat;

import android.content.Context;

import com.zaltatro.common.statistics.trace.task.StatisticsEvent;

import java.util.Map;

/** A statistics event of the karaoke module: the given event's type and fields, sent from the karaoke context. */
public class KtvStatEvent extends StatisticsEvent {

    public KtvStatEvent(Context context, StatisticsEvent event) {
        super(context, event.getType());
        for (Map.Entry<String, String> field : event.toMap().entrySet()) {
            set(field.getKey(), field.getValue());
        }
    }
}
