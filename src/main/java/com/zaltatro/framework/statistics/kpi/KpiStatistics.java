package com.zaltatro.framework.statistics.kpi;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zaltatro.datacollect.base.core.FlowZoneUtils;

/**
 * Sends the KPI records collected on the data collect queue to the statistics address, and joins
 * the source paths that KPI records carry.
 */
public class KpiStatistics {
    private static final KpiStatistics INSTANCE = new KpiStatistics();

    public static KpiStatistics getInstance() {
        return INSTANCE;
    }

    /** Uploads the collected records after the given number of seconds; 0 uploads now. */
    public void report(int delaySeconds) {
        if (delaySeconds <= 0) {
            FlowZoneUtils.getInstance().upload();
        } else {
            new Handler(Looper.getMainLooper()).postDelayed(
                    () -> FlowZoneUtils.getInstance().upload(), delaySeconds * 1000L);
        }
    }

    /** Joins two source paths with "/", leaving out an empty one. */
    public static String joinPath(String parent, String child) {
        if (TextUtils.isEmpty(parent)) {
            return child == null ? "" : child;
        }
        if (TextUtils.isEmpty(child)) {
            return parent;
        }
        if (parent.endsWith("/") && child.startsWith("/")) {
            return parent + child.substring(1);
        }
        return parent.endsWith("/") || child.startsWith("/") ? parent + child : parent + "/" + child;
    }
}
