package com.zaltatro.framework.statistics.kpi;

import android.app.Activity;

/**
 * The KPI of the screen in use: its activity's name.
 */
public class ActivityKpiTask extends KpiEntityTask {
    public ActivityKpiTask(Activity activity) {
        super(null);
        mContext = activity;
        mItem = KpiEvents.ACTIVITY;
        mType = KpiEvents.ACTIVITY.getId();
        setCustom("activity", activity == null ? "" : activity.getClass().getSimpleName());
    }
}
