/*
 * Measures how long a page stays visible, using elapsedRealtime between start and stop, and
 * reports it once per start/stop pair. The page name comes from the class's PageTitle annotation
 * or a given string. Inside the KMA process the duration goes to KmaMessenger as message 40;
 * otherwise it is reported directly as a page-stay-time statistics event.
 */
package com.zaltatro.android.app.minigame.utils;

import android.os.Bundle;
import android.os.SystemClock;

import com.zaltatro.android.app.miniapp.main.process.KmaMessenger;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.PageTitle;
import com.zaltatro.common.statistics.trace.StatisticsKeys;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;

public class PageStayTimer {

    private String pageName;
    private long startTime = 0;

    /**
     * Without a PageTitle annotation, pageName stays null.
     */
    public PageStayTimer(Class<?> obj) {
        PageTitle titleAno = obj.getAnnotation(PageTitle.class);
        if (titleAno != null) {
            pageName = titleAno.title();
        }
    }

    public PageStayTimer(String name) {
        this.pageName = name;
    }

    public void start() {
        // startTime 0 means not running; a repeated start keeps the first timestamp.
        if (startTime == 0) {
            startTime = SystemClock.elapsedRealtime();
        }
    }

    public void stop() {
        // A stop without a start does nothing. Resetting startTime before reporting means a second
        // stop reports nothing.
        if (startTime == 0) return;
        final long cost = SystemClock.elapsedRealtime() - startTime;
        startTime = 0;
        // Inside the KMA process the data travels in a bundle (spt duration, svar1 page name,
        // statistics 8) instead of being reported here.
        if (KGCommonApplication.isKmaProcess()) {
            final Bundle bundle = new Bundle();
            bundle.putString("spt", String.valueOf(cost));
            bundle.putString("svar1", pageName);
            bundle.putInt("statistics", 8);
            KmaMessenger.getInstance().sendMessage(40, bundle, null);
        } else {
            StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), StatisticsKeys.PAGE_STAY_TIME)
                    .setSpt(cost + "")
                    .setSvar1(pageName));
        }

        if (DebugLog.isDebug) {
            DebugLog.log("kg_miniapp", "页面时长统计: " + pageName + " ==> " + cost);
        }
    }
}
