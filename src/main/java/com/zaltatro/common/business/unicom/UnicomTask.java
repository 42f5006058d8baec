package com.zaltatro.common.business.unicom;

import android.content.Context;

import com.zaltatro.common.statistics.trace.task.StatisticsEvent;

/** A statistics record of the carrier plan's state, by type (8: checked at start). */
public class UnicomTask extends StatisticsEvent {

    public UnicomTask(Context context, int type) {
        super(context, type);
    }
}
