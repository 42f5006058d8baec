package com.zaltatro.framework.statistics.kpi;

import android.content.Context;
import android.os.Build;

import com.zaltatro.common.utils.DisplayUtils;

/**
 * The device KPI: maker, model, system version and screen size.
 */
public class KpiDeviceStatistics extends KpiEntityTask {
    public KpiDeviceStatistics(Context context) {
        super(null);
        mContext = context;
        mItem = KpiEvents.DEVICE;
        mType = KpiEvents.DEVICE.getId();
        setCustom("brand", Build.MANUFACTURER);
        setCustom("mod", Build.MODEL);
        setCustom("sys", "Android " + Build.VERSION.RELEASE);
        setCustom("screen", DisplayUtils.getScreenWidth(context) + "x" + DisplayUtils.getScreenHeight(context));
    }
}
