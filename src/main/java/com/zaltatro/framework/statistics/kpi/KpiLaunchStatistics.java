package com.zaltatro.framework.statistics.kpi;

import android.content.Context;

import com.zaltatro.common.utils.DisplayUtils;

/**
 * The launch KPI: the app's version and release channel at this start.
 */
public class KpiLaunchStatistics extends KpiEntityTask {
    public KpiLaunchStatistics(Context context) {
        super(null);
        mContext = context;
        mItem = KpiEvents.LAUNCH;
        mType = KpiEvents.LAUNCH.getId();
        setCustom("ver", String.valueOf(DisplayUtils.getVersionCode(context)));
        setCustom("channel", DisplayUtils.getChannel(context));
    }
}
