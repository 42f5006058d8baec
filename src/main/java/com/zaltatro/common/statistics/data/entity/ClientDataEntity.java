package com.zaltatro.common.statistics.data.entity;

import android.content.Context;

import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.trace.StatisticsItem;

/** A client event of the statistics (its item and the values set on it), reported as StatisticsEvent reports one. */
public class ClientDataEntity extends StatisticsEvent {

    public ClientDataEntity(Context context, StatisticsItem item) {
        super(context, item);
    }
}
