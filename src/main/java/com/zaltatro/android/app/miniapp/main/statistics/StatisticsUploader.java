/*
 * Reports mini-app statistics chosen by an integer code stored under "statistics" in a bundle.
 * reportStatistics switches on that code, builds a StatisticsEvent with a fixed key, adds any
 * fields read through the private getters, passes it to StatisticsReporter and returns, so each
 * call sends at most one event. Some cases also log in debug builds. The caller supplies the field
 * values under the keys spt, svar1, svar2, ivar1 and ivar2.
 */
package com.zaltatro.android.app.miniapp.main.statistics;

import android.os.Bundle;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.statistics.trace.StatisticsKeys;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.utils.AppUtils;
import com.zaltatro.common.utils.DebugLog;

/**
 * 小游戏统计上报工具
 */
public class StatisticsUploader {

    /**
     * 各种统计的上报
     */
    public static void reportStatistics(final Bundle bundle) {
        // Runs before the key check, so it happens even for bundles that carry no code.
        AppUtils.checkState();
        // A bundle without the code reports nothing and raises no error.
        if (!bundle.containsKey("statistics")) {
            return;
        }
        // Codes 1 to 12, 20 and 21 are handled. Any other value, such as 13, reaches default, and
        // so does a non-int value, because getInt then returns 0.
        switch (bundle.getInt("statistics")) {
            case 1:
                if (DebugLog.isDebug) {
                    DebugLog.debug("kg_miniapp", "statistics: " + StatisticsKeys.MINIAPP_STAT_1.getKey());
                }
                // Spt and svar1 are passed exactly as read, so a missing key sends null.
                com.zaltatro.common.statistics.report.StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), StatisticsKeys.MINIAPP_STAT_1).setSpt(getSpt(bundle)).setSvar1(getSvar1(bundle)));
                return;
            case 2:
                if (DebugLog.isDebug) {
                    DebugLog.debug("kg_miniapp", "统计： 用户在对战结束页点击关注按钮时上报");
                }
                // Cases 2 to 5, 7, 20 and 21 send only the fixed key, with no bundle fields.
                com.zaltatro.common.statistics.report.StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), StatisticsKeys.MINIAPP_BATTLE_END_FOLLOW_CLICK));
                return;
            case 3:
                if (DebugLog.isDebug) {
                    DebugLog.debug("kg_miniapp", "统计： 对战结束页曝光时上报 ");
                }
                com.zaltatro.common.statistics.report.StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), StatisticsKeys.MINIAPP_BATTLE_END_EXPOSE));
                return;
            case 4:
                if (DebugLog.isDebug) {
                    DebugLog.debug("kg_miniapp", "统计： 用户点击关注时上报  ");
                }
                com.zaltatro.common.statistics.report.StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), StatisticsKeys.MINIAPP_FOLLOW_CLICK));
                return;
            case 5:
                com.zaltatro.common.statistics.report.StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), StatisticsKeys.MINIAPP_STAT_5));
                return;
            case 6:
                if (DebugLog.isDebug) {
                    DebugLog.debug("kg_miniapp", "statistics: " + StatisticsKeys.MINIAPP_STAT_6.getKey());
                }
                // Uses the same two fields as case 1, under a different key.
                com.zaltatro.common.statistics.report.StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), StatisticsKeys.MINIAPP_STAT_6).setSpt(getSpt(bundle)).setSvar1(getSvar1(bundle)));
                return;
            case 7:
                if (DebugLog.isDebug) {
                    DebugLog.debug("kg_miniapp", "statistics: " + StatisticsKeys.MINIAPP_STAT_7.getKey());
                }
                com.zaltatro.common.statistics.report.StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), StatisticsKeys.MINIAPP_STAT_7));
                return;
            case 8:
                // Reports first and then logs, reading spt and svar1 again, so the log shows the
                // same values the event carried.
                com.zaltatro.common.statistics.report.StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), StatisticsKeys.MINIAPP_PAGE_DURATION).setSpt(getSpt(bundle)).setSvar1(getSvar1(bundle)));
                if (com.zaltatro.common.utils.DebugLog.isDebug) {
                    DebugLog.debug("kg_miniapp", "页面时长统计: " + getSvar1(bundle) + " ==> " + getSpt(bundle));
                    return;
                }
                return;
            case 9:
                // Cases 9, 10 and 12 send only svar1.
                com.zaltatro.common.statistics.report.StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), StatisticsKeys.MINIAPP_STAT_9).setSvar1(getSvar1(bundle)));
                return;
            case 10:
                com.zaltatro.common.statistics.report.StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), StatisticsKeys.MINIAPP_STAT_10).setSvar1(getSvar1(bundle)));
                return;
            case 11:
                // This is the only case with four fields. Ints are turned into strings, so ivar2 =
                // 7 is sent to setIvarr2 as "7", and a missing ivar1 is sent as "0".
                com.zaltatro.common.statistics.report.StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), StatisticsKeys.MINIAPP_STAT_11).setSvar1(getSvar1(bundle)).setSvar2(getSvar2(bundle)).setIvarr2(String.valueOf(getIvar2(bundle))).setIvar1(String.valueOf(getIvar1(bundle))));
                return;
            case 12:
                com.zaltatro.common.statistics.report.StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), StatisticsKeys.MINIAPP_STAT_12).setSvar1(getSvar1(bundle)));
                return;
            case 20:
                com.zaltatro.common.statistics.report.StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), StatisticsKeys.MINIAPP_STAT_20));
                return;
            case 21:
                com.zaltatro.common.statistics.report.StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), StatisticsKeys.MINIAPP_STAT_21));
                return;
            default:
                // An unsupported code is reported as an error, and no statistics event is sent.
                AppUtils.reportError("not support");
                return;
        }
    }

    private static String getSpt(Bundle bundle) {
        // Bundle.getString returns null when the key is absent or holds a different type, and
        // getSvar1 and getSvar2 work the same way.
        return bundle.getString("spt");
    }

    private static String getSvar1(Bundle bundle) {
        return bundle.getString("svar1");
    }

    private static String getSvar2(Bundle bundle) {
        return bundle.getString("svar2");
    }

    private static int getIvar1(Bundle bundle) {
        // The explicit default makes an absent key yield 0 instead of failing, and getIvar2 works
        // the same way.
        return bundle.getInt("ivar1", 0);
    }

    private static int getIvar2(Bundle bundle) {
        return bundle.getInt("ivar2", 0);
    }
}
