/*
 * Turns an ad status type into one statistics event and sends it. dispatchReport picks the event
 * key from the type. Each report method builds a StatisticsEvent on the application context with
 * the package name as svar1, and StatisticsReporter sends it. A null Info is allowed and sends a
 * null package name.
 */
package com.zaltatro.android.ads.gdt.report;

import android.content.Context;

import com.zaltatro.android.ads.gdt.bean.Info;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

public class AdStatReporter {

    /**
     * Reports the statistics event that belongs to the given type (1 to 5); other types are ignored.
     */
    public static void dispatchReport(Info info, int type) {
        // Type to key: 1 downloading, 2 waiting, 3 failed, 4 installed, 5 completed;
        // LaunchAppAction passes 4 after a successful launch.
        switch (type) {
            case 1:
                reportDownloading(info);
                break;
            case 2:
                reportWaiting(info);
                break;
            case 3:
                reportFailed(info);
                break;
            case 4:
                reportInstalled(info);
                break;
            case 5:
                reportCompleted(info);
                break;
        }
    }

    private static void reportDownloading(Info info) {
        // Uses the application context, so these reports need no fragment or activity.
        Context mContext = KGApplication.getContext();
        StatisticsEvent event = new StatisticsEvent(mContext, EasyTraceKeys.AD_DOWNLOADING);
        // svar1 carries the package name for all five event kinds.
        event.setSvar1(packageNameOf(info));
        StatisticsReporter.report(event);
    }

    private static void reportWaiting(Info info) {
        Context mContext = KGApplication.getContext();
        StatisticsEvent event = new StatisticsEvent(mContext, EasyTraceKeys.AD_WAITING);
        event.setSvar1(packageNameOf(info));
        StatisticsReporter.report(event);
    }

    private static void reportCompleted(Info info) {
        Context mContext = KGApplication.getContext();
        StatisticsEvent event = new StatisticsEvent(mContext, EasyTraceKeys.AD_COMPLETED);
        event.setSvar1(packageNameOf(info));
        StatisticsReporter.report(event);
    }

    private static void reportFailed(Info info) {
        Context mContext = KGApplication.getContext();
        StatisticsEvent event = new StatisticsEvent(mContext, EasyTraceKeys.AD_FAILED);
        event.setSvar1(packageNameOf(info));
        StatisticsReporter.report(event);
    }

    private static void reportInstalled(Info info) {
        Context mContext = KGApplication.getContext();
        StatisticsEvent event = new StatisticsEvent(mContext, EasyTraceKeys.AD_INSTALLED);
        event.setSvar1(packageNameOf(info));
        StatisticsReporter.report(event);
    }

    /**
     * Returns null for a null Info instead of throwing, so each report method accepts a null Info.
     */
    private static String packageNameOf(Info info) {
        return info == null ? null : info.getPackageName();
    }
}
