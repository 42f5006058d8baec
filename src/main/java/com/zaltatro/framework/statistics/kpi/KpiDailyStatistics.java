package com.zaltatro.framework.statistics.kpi;

import android.content.Context;

import com.zaltatro.common.utils.DisplayUtils;

/**
 * The daily-use KPI of this start; the flag tells whether it went out once the network came back.
 */
public class KpiDailyStatistics extends KpiEntityTask {
    public KpiDailyStatistics(Context context, boolean reconnect) {
        super(null);
        mContext = context;
        mItem = KpiEvents.DAILY;
        mType = KpiEvents.DAILY.getId();
        setCustom("ver", String.valueOf(DisplayUtils.getVersionCode(context)));
        setCustom("reconnect", reconnect ? "1" : "0");
    }
}
