package com.zaltatro.common.statistics.event;

import com.zaltatro.common.statistics.trace.task.StatisticsEvent;

/** An event of a plain type with no fields (registration: 6 profile submitted, 7 registered). */
public class SimpleStatisticsEvent extends StatisticsEvent {
    public SimpleStatisticsEvent(int type) {
        super(type);
    }
}
