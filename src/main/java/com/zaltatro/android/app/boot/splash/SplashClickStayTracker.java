/*
 * Measures how long the user stays after clicking a splash. markStart stamps elapsedRealtime, and
 * reportStay sends the page id with the elapsed whole seconds as a SPLASH_CLICK_STAY event.
 */
package com.zaltatro.android.app.boot.splash;

import android.content.Context;
import android.os.SystemClock;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

/**
 * 点击开屏后的停留时长上报
 */
@Deprecated
public class SplashClickStayTracker {

    private int pageId = -1;
    /**
     * -1 until markStart is called; reportStay sends nothing while it is negative.
     */
    private long startTime = -1;
    private long endTime = -1;

    private SplashClickStayTracker(int pageId) {
        this.pageId = pageId;
    }

    private SplashClickStayTracker() {
    }

    public static SplashClickStayTracker newInstance(int pageId) {
        return new SplashClickStayTracker(pageId);
    }

    public void markStart() {
        startTime = SystemClock.elapsedRealtime();
    }

    public void reportStay() {
        endTime = SystemClock.elapsedRealtime();
        if (startTime < 0) {
            DebugLog.d("SplashClickStayBier", "startTs <0,expose fail,call onStart first");
            return;
        }
        Context context = KGApplication.getContext();
        // Integer division truncates to whole seconds, so 2999 ms is sent as "2".
        long time = (endTime - startTime)/1000;
        StatisticsReporter.report(new StatisticsEvent(context,
                EasyTraceKeys.SPLASH_CLICK_STAY).setSvar1("" + pageId).setSvar2("" + time));
    }
}
