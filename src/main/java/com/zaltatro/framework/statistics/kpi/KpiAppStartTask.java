package com.zaltatro.framework.statistics.kpi;

import android.content.Context;

import com.zaltatro.common.utils.DisplayUtils;

/**
 * The app-start KPI: the app's version, and whether it went out once the network came back.
 */
public class KpiAppStartTask extends KpiEntityTask {
    public KpiAppStartTask(Context context, boolean reconnect) {
        super(null);
        mContext = context;
        mItem = KpiEvents.APP_START;
        mType = KpiEvents.APP_START.getId();
        setCustom("ver", String.valueOf(context == null ? 0 : DisplayUtils.getVersionCode(context)));
        setCustom("reconnect", reconnect ? "1" : "0");
    }
}
