package com.zaltatro.common.statistics.task;

import android.content.Context;

import com.zaltatro.common.statistics.trace.task.StatisticsEvent;

import java.util.Map;

/**
 * A statistics event handed to StatisticsManager with the context it was raised in; it is sent
 * with the fields of the event it carries.
 */
public class StatisticsTask extends StatisticsEvent {
    private final StatisticsEvent event;

    public StatisticsTask(Context context, StatisticsEvent event) {
        super(context, event.getType());
        this.event = event;
    }

    @Override
    public Map<String, String> toMap() {
        return event.toMap();
    }

    /** Whether the event is to be sent again after a failed upload. */
    protected boolean shouldRetry() {
        return true;
    }
}
