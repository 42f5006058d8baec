package com.zaltatro.framework.statistics.kpi;

import android.content.Context;

/**
 * The KPI of a push message acted on: the action (such as "open") and the push's id.
 */
public class PushOpenKpiTask extends KpiEntityTask {
    public PushOpenKpiTask(Context context, String action, int pushId) {
        super(null);
        mContext = context;
        mItem = KpiEvents.PUSH_OPEN;
        mType = KpiEvents.PUSH_OPEN.getId();
        setCustom("action", action);
        setCustom("push_id", String.valueOf(pushId));
    }
}
