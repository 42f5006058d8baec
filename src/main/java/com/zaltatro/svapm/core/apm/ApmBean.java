/*
 * Records one measured operation as durations since a start mark, with -2 meaning "not set" for
 * every time field. Each end callback computes its duration and, when autoSend is on, tries to
 * hand the bean to ApmStatisticsMgr. The bean is only handed over once every duration it requires
 * is present. With autoSend off, checkStaticOverAndSend is the only path that reports.
 */
package com.zaltatro.svapm.core.apm;

import android.os.SystemClock;

import com.zaltatro.svapm.common.utils.Logger;

import java.util.HashMap;

public abstract class ApmBean {
    // -2 表示未设置
    public int type = -2;
    public long endTime = -2L;
    public long loadTime = -2L;
    public long requestTime = -2L;
    public int state = 1;
    public HashMap<String, String> externalParams;

    public boolean requireRequestTime = false;
    public boolean requireLoadTime = false;
    public boolean autoSend = true;

    private long startTime = -2L;
    private long startRequestTime = -2L;

    //采样频率
    public float pickupPercent = -1;

    protected abstract String describe();

    public void onEnd(long currentTime) {
        Logger.info("vz-ApmBean", type + " onEnd currentTime" + currentTime);
        if (startTime != -2L) {
            // currentTime must be on the same clock as startTime; for example, start 1000 and
            // currentTime 1450 give an endTime of 450.
            endTime = currentTime - startTime;
            if (autoSend) {
                // A bean that requires no other duration is reported on the first end callback
                // that arrives.
                tryReport(true);
            }
        } else {
            Logger.error("vz-ApmBean", type + " onEnd failed because startime " + startTime + " which:" + describe());
        }
    }

    public void onEndLoadViews(long currentTime) {
        Logger.info("vz-ApmBean", type + " onEndLoadViews currentTime" + currentTime);
        if (startTime != -2L) {
            loadTime = currentTime - startTime;
            if (autoSend) {
                tryReport(true);
            }
        } else {
            Logger.error("vz-ApmBean", type + " onEndLoadViews failed because startime " + startTime);
        }
    }

    public void onEndRequest(long currentTime) {
        Logger.info("vz-ApmBean", type + " onEndRequest currentTime" + currentTime);
        if (startRequestTime != -2L) {
            requestTime = currentTime - startRequestTime;
            if (autoSend) {
                tryReport(true);
            }
        } else {
            Logger.error("vz-ApmBean", type + " onEndRequest failed because mStartRequestTime " + startRequestTime);
        }
    }

    // 所需的耗时都已记录时才上报
    private boolean tryReport(boolean auto) {
        // A required duration still at -2 blocks the report and returns false, so a later end
        // callback retries. Once passed, onPushApmStatic removes the bean from the manager's map,
        // so later events for it are logged as failures.
        boolean existRequireRequestTime = requireRequestTime && requestTime == -2L;
        boolean existRequireLoadTime = requireLoadTime && loadTime == -2L;
        if (existRequireRequestTime) {
            return false;
        }
        if (existRequireLoadTime) {
            return false;
        }
        ApmStatisticsMgr.onPushApmStatic(this);
        return true;
    }

    public boolean checkStaticOverAndSend() {
        // 已自动，强制手动错误
        if (autoSend) {
            Logger.error("vz-ApmBean", "checkStaticOverAndSend failed because has setted autoSendStatic true");
            return false;
        }
        if (startTime != -2L) {
            // endTime is measured against SystemClock.elapsedRealtime(). Without a start mark,
            // endTime stays -2 and the report is still attempted.
            endTime = SystemClock.elapsedRealtime() - startTime;
        }
        boolean result = tryReport(true);
        return result;
    }

    public boolean hasStartTime() {
        return startTime != -2L;
    }

    public boolean hasRequestStartTime() {
        return startRequestTime != -2L;
    }

    @Override
    public String toString() {
        return "type:" + type + " [" + endTime + "," + requestTime + "," + loadTime + "] state " + state + ", mExternalParams " + externalParams + ";\t " + startTime + ", " + startRequestTime + ", mPickupPercent" + pickupPercent;
    }

    public static boolean isTimeSet(long time) {
        return time != -2L;
    }
}
