package com.zaltatro.android.app.splash;

import com.zaltatro.common.utils.DebugLog;

/**
 * The times of one real-time splash pick: start, local filtering done, server query done, files
 * prepared and end. When the end is set, the cost of each stage is logged.
 */
public class EaseOutInterpolator {
    private long startTime;
    private long filterTime;
    private long queryTime;
    private long prepareTime;

    public static EaseOutInterpolator obtain() {
        return new EaseOutInterpolator();
    }

    public void setStartTime(long time) {
        startTime = time;
    }

    public void setFilterTime(long time) {
        filterTime = time;
    }

    public void setQueryTime(long time) {
        queryTime = time;
    }

    public void setPrepareTime(long time) {
        prepareTime = time;
    }

    public void setEndTime(long endTime) {
        if (DebugLog.isDebug) {
            DebugLog.d("RealTimeSplash", "filter:" + (filterTime - startTime)
                    + "ms,query:" + (queryTime - filterTime)
                    + "ms,prepare:" + (prepareTime - queryTime)
                    + "ms,end:" + (endTime - prepareTime) + "ms");
        }
    }
}
