/*
 * Reports comment-section ad exposures, clicks and APM timing data. An exposure goes to three
 * places. First, a StatisticsEvent with the ad id is reported at once. Second, CommentAdReporter
 * builds and sends a ReportRequest on the background executor. Third,
 * AdUnionStatistics.reportAsync sends an AdSysUnionEntity tagged expose and comment_flow. A click
 * goes only to the StatisticsEvent path. reportApm writes APM fields for a key, records its
 * duration, then posts a task that starts the record.
 */
package com.zaltatro.android.ads.comment.ad;

import com.zaltatro.android.ads.api.comment.CommentAdList;
import com.zaltatro.android.ads.comment.ad.report.CommentAdReporter;
import com.zaltatro.android.ads.comment.ad.report.model.ReportRequest;
import com.zaltatro.android.ads.statistics.AdUnionStatistics;
import com.zaltatro.android.ads.statistics.model.AdSysUnionEntity;
import com.zaltatro.android.netmusic.search.ad.entity.ItemInfo;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter2;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.ipc.core.IpcHelper;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

/**
 * 统计工具类
 */
public class CommentStatistUtils {

    /**
     * A null ad is logged and dropped before any of the three reports. The CommentGdtBean overload
     * below follows the same steps.
     */
    public static void reportExpose(final CommentAdList.CommentAdBean adData) {
        if (adData == null) {
            DebugLog.d("CommentStatistUtils", "adData is null");
            return;
        }
        StatisticsEvent event = new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.exposeKey);
        // Whatever getId returns is turned into its string form by concatenation with an empty
        // string.
        event.setSvar1(adData.getId() + "");
        StatisticsReporter.report(event);
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The request is built inside the task, so the ad bean is read on the executor
                // thread after reportExpose has returned.
                final ReportRequest request = buildRequest(adData);
                new CommentAdReporter().report(request);
            }
        });

        final AdSysUnionEntity adUnionEntity = new AdSysUnionEntity(adData.getId(), "expose", "comment_flow");
        AdUnionStatistics.reportAsync(adUnionEntity);
    }

    public static void reportExpose(final CommentAdList.CommentGdtBean adData) {
        if (adData == null) {
            DebugLog.d("CommentStatistUtils", "adData is null");
            return;
        }
        StatisticsEvent event = new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.exposeKey);
        event.setSvar1(adData.getId() + "");
        StatisticsReporter.report(event);
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final ReportRequest request = buildRequest(adData);
                new CommentAdReporter().report(request);
            }
        });

        final AdSysUnionEntity adUnionEntity = new AdSysUnionEntity(adData.getId(), "expose", "comment_flow");
        AdUnionStatistics.reportAsync(adUnionEntity);
    }

    /**
     * Unlike reportExpose, a null ad does not stop the report: the click event is still sent, just
     * without svar1.
     */
    public static void reportClick(final CommentAdList.CommentAdBean adData) {
        if (adData == null) {
            DebugLog.d("CommentStatistUtils", "adData is null");
        }
        StatisticsEvent event = new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.clickKey);
        if (adData != null) {
            event.setSvar1(adData.getId() + "");
        }
        StatisticsReporter.report(event);
    }

    public static void reportClick(final CommentAdList.CommentGdtBean adData) {
        if (adData == null) {
            DebugLog.d("CommentStatistUtils", "adData is null");
        }
        StatisticsEvent event = new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.clickKey);
        if (adData != null) {
            event.setSvar1(adData.getId() + "");
        }
        StatisticsReporter.report(event);
    }

    private static ReportRequest buildRequest(CommentAdList.CommentAdBean adData) {
        ReportRequest request = new ReportRequest();
        request.setId(adData.getId());
        request.setTitle(adData.getTitle());
        request.setExposeTrack(adData.getExposeTrack());
        return request;
    }

    /**
     * This bean yields only id and title, so no expose track is set on this request.
     */
    private static ReportRequest buildRequest(CommentAdList.CommentGdtBean adData) {
        ReportRequest request = new ReportRequest();
        request.setId(adData.getId());
        request.setTitle(adData.getTitle());
        return request;
    }


    /**
     * apm 统计
     */
    public static void reportApm(ApmDataEnum key, boolean fail, ItemInfo adInfo, long costTime, int state1, int state2, boolean start) {
        // te, position and fs are written only when fail is false. With a null adInfo, each is
        // written as an empty string.
        if (!fail) {
            ApmReporter2.getInstance().putString(key, "te", adInfo != null ? adInfo.te : "");
            ApmReporter2.getInstance().putString(key, "position", adInfo != null ? adInfo.position : "");
            ApmReporter2.getInstance().putString(key, "fs", adInfo != null ? adInfo.fs : "");
        }
        // State values of zero or below are left out: a state1 of 0 adds no state_1 field, while 3
        // adds "3".
        if (state1 > 0) {
            ApmReporter2.getInstance().putString(key, "state_1", state1 + "");
        }
        if (state2 > 0) {
            ApmReporter2.getInstance().putString(key, "state_2", state2 + "");
        }
        // para1 is "1" when start is true and "2" otherwise.
        ApmReporter2.getInstance().putString(key, "para1", start ? "1" : "2");
        ApmReporter2.getInstance().putFlag(key, fail);
        // A costTime of zero or less is replaced by the current time. For 0, recordDuration gets
        // now; for 1500, it gets 1500.
        long startTime = costTime <= 0 ? System.currentTimeMillis() : costTime;
        ApmReporter2.getInstance().recordDuration(key, startTime);
        // Posting comes last so that every field and the flag are already set on the key when
        // startRecord runs.
        postApmData(key);
    }

    /**
     * apm 统计
     */
    public static void postApmData(final ApmDataEnum key) {
        // startRecord is not called directly here. It runs only when the task handed to
        // IpcHelper.post is executed.
        IpcHelper.post("@1:@jit:ApmStatisManager", new Runnable() {
            @Override
            public void run() {
                ApmReporter2.getInstance().startRecord(key);
            }
        });
    }
}
