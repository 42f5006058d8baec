/*
 * Measures how long a splash or pop-up ad stays on screen and reports it. A tracker is built with
 * of() around one AdStayEntity, start() records a monotonic timestamp, and stop() reports the
 * elapsed milliseconds, so start() has to run first on the same instance.
 */
package com.zaltatro.android.ads.adstat.bi;

import android.os.SystemClock;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

/**
 * 闪屏，弹窗等广告停留时长统计
 */
public class AdStayTracker {
    private AdStayEntity stayEntity = null;
    /**
     * -1 means "not set yet"; stop() treats a negative start as start() never having been called.
     */
    private long startTs = -1L, endTs = -1L;
    public static String EXTRA_KEY = "extra_ad_stay_entity";

    private AdStayTracker(AdStayEntity entity) {
        stayEntity = entity;
    }

    private AdStayTracker() {
    }

    public static AdStayTracker of(AdStayEntity entity) {
        return new AdStayTracker(entity);
    }

    public void start() {
        // elapsedRealtime is monotonic and counts deep sleep, so wall-clock changes during the ad
        // do not skew the duration.
        startTs = SystemClock.elapsedRealtime();
    }

    public void stop() {
        endTs = SystemClock.elapsedRealtime();
        long duration = endTs - startTs;
        if (startTs < 0) {
            DebugLog.d("CommonAdClickStayBier", "startTs <0,expose fail,call onStart first");
            return;
        }
        if (stayEntity == null) {
            DebugLog.d("CommonAdClickStayBier", "adStayEntity null! beyond espect~!!");
            return;
        }
        // Only the two known sources are reported; e.g. start at 1000 and stop at 4500 send the ad
        // id as svar1, "3500" as ivar1 and the source label as ft.
        if ("mobile_window".equals(stayEntity.getSource()) || "mobile_splash".equals(stayEntity.getSource())) {
            StatisticsReporter.report(new StatisticsEvent(KGApplication.getContext(), EasyTraceKeys.AD_STAY_DURATION)
                    .setSvar1(stayEntity.getAdId() + "")
                    .setIvar1(duration + "").setFt(stayEntity.getSourceName()));
        }

    }
}
