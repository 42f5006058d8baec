package com.zaltatro.framework.statistics.event;

import android.content.Context;

import com.zaltatro.common.statistics.trace.task.StatisticsEvent;

/**
 * Hands on an event built away from a context (e.g. the player's error report): it is sent with
 * the given context and the event's own type and fields.
 */
public class StatisticsDispatch extends StatisticsEvent {
    private final StatisticsEvent event;

    public StatisticsDispatch(Context context, StatisticsEvent event) {
        super(context, event == null ? 0 : event.getType());
        this.event = event;
    }

    @Override
    protected void assembleKeyValueList() {
        if (event == null) {
            super.assembleKeyValueList();
            return;
        }
        for (java.util.Map.Entry<String, String> e : event.toMap().entrySet()) {
            mKeyValueList.put(e.getKey(), e.getValue());
        }
    }
}
