package com.zaltatro.framework.statistics.easytrace.task;

import android.content.Context;

import com.zaltatro.android.musiczone.location.LocationModel;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;

/**
 * The location trace: whether a fix was had (state 1, else 0) and, with one, where the device is:
 * its coordinates and its province, city, district and area code.
 */
public class LbsTraceTask extends StatisticsEvent {
    public LbsTraceTask(Context context, LocationModel.LocationData location) {
        super(context, 0);
        set("state", location == null ? "0" : "1");
        if (location != null) {
            set("lat", String.valueOf(location.latitude));
            set("lng", String.valueOf(location.longitude));
            set("province", location.province);
            set("city", location.city);
            set("district", location.district);
            set("adcode", location.adCode);
        }
    }
}
