package com.zaltatro.common.datacollect.senter;

import android.content.Context;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.statistics.StatisticsManager;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.statistics.kpi.KpiDeviceStatistics;

/**
 * This device as the requests and the statistics name it: its id, and its facts (maker, model,
 * system, screen), which collect sends when the server asks for them.
 */
public class DeviceInfo2 {
    private static final DeviceInfo2 INSTANCE = new DeviceInfo2();

    public static DeviceInfo2 getInstance() {
        return INSTANCE;
    }

    public String getDeviceId() {
        return DisplayUtils.getDeviceId();
    }

    /** Sends the device's facts to the statistics. */
    public void collect() {
        Context context = KGCommonApplication.getContext();
        StatisticsManager.send(new KpiDeviceStatistics(context));
    }
}
