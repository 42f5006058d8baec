package com.zaltatro.android.app.personalfm.exclusive.recommendsetting;

import android.content.Context;

import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;

/** Reports that the user locked (state 1) or unlocked (state 0) the personal FM's recommendation source. */
public class LockStateTask extends StatisticsEvent {
    static final EasyTraceEvent RECOMMEND_SETTING_LOCK = new EasyTraceEvent(21036, "RECOMMEND_SETTING_LOCK");

    public LockStateTask(Context context, boolean locked) {
        super(context, RECOMMEND_SETTING_LOCK);
        setState(locked ? 1 : 0);
    }
}
