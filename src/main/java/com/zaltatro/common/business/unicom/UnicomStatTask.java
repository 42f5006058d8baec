package com.zaltatro.common.business.unicom;

import android.content.Context;

import com.zaltatro.common.statistics.trace.task.StatisticsEvent;

/** A statistics record of the carrier plan's pages, by code (39, 40: the plan page opened from a source). */
public class UnicomStatTask extends StatisticsEvent {

    public UnicomStatTask(Context context, int code) {
        super(context, code);
    }
}
