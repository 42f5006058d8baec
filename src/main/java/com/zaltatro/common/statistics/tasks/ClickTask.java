package com.zaltatro.common.statistics.tasks;

import android.content.Context;

import com.zaltatro.common.statistics.trace.task.StatisticsEvent;

/** A click on a sign-in screen, counted under its type (4: retrieve account). */
public class ClickTask extends StatisticsEvent {
    public ClickTask(Context context, int type) {
        super(context, type);
    }
}
