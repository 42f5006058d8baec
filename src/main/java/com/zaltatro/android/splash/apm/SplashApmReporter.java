/*
 * Fills the splash query and splash download APM records with string fields, a boolean flag and
 * the current time through ApmReporter2. It then posts a Runnable through IpcHelper to the
 * "@1:@jit:ApmStatisManager" target, and that Runnable calls startRecord for the same record. Both
 * report methods keep this order: fields and flag first, then recordDuration, then startRecord
 * from the posted task. The download report also sends a success or failure statistics event.
 */
package com.zaltatro.android.splash.apm;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.splash.data.SplashAdController;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter2;
import com.zaltatro.common.apm.data.record.ApmRecord;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.service.ipc.core.IpcHelper;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

public class SplashApmReporter {
    public static void reportSplashApm(boolean fromBoot, ApmRecord apmRecord, boolean foreStart) {
        // A boot-time report skips te, position and fs. Otherwise position is always "01", and te
        // and fs come from apmRecord, or fall back to "E4" and "2002" when it is null.
        if (!fromBoot) {
            ApmReporter2.getInstance().putString(ApmDataEnum.APM_QUERY_SPLASH, "te", apmRecord != null ? apmRecord.getTe() : "E4");
            ApmReporter2.getInstance().putString(ApmDataEnum.APM_QUERY_SPLASH, "position", "01");
            ApmReporter2.getInstance().putString(ApmDataEnum.APM_QUERY_SPLASH, "fs", apmRecord != null ? apmRecord.getFs() : String.valueOf(2002));
        }
        ApmReporter2.getInstance().putString(ApmDataEnum.APM_QUERY_SPLASH, "sap", UserPrefs.hasVipOrTrial() ? "1" : "0");
        ApmReporter2.getInstance().putString(ApmDataEnum.APM_QUERY_SPLASH, "para", foreStart ? "1" : "2");
        ApmReporter2.getInstance().putString(ApmDataEnum.APM_QUERY_SPLASH, "state_2", getScreenLevel());
        // The flag stored for the query record is fromBoot itself, while the download report
        // stores success instead.
        ApmReporter2.getInstance().putFlag(ApmDataEnum.APM_QUERY_SPLASH, fromBoot);
        ApmReporter2.getInstance().recordDuration(ApmDataEnum.APM_QUERY_SPLASH, System.currentTimeMillis());
        IpcHelper.post("@1:@jit:ApmStatisManager", new Runnable() {
            @Override
            public void run() {
                ApmReporter2.getInstance().startRecord(ApmDataEnum.APM_QUERY_SPLASH);
            }
        });
    }

    /**
     * Buckets the screen width into "3" from 1080 px, "2" from 720 px and "1" below; a 900 px wide
     * screen gives "2".
     */
    private static String getScreenLevel() {
        int width = DisplayUtils.getScreenWidth(KGApplication.getContext());
        if (width >= 1080) {
            return "3";
        }
        if (width >= 720) {
            return "2";
        }
        return "1";
    }

    public static void reportDownloadSplash(SplashAdController splashAdController, int applyState) {
        // te, position and fs are taken from the controller only for a failed download; a success
        // adds just para, the flag and the duration.
        if (splashAdController.isFailed()) {
            ApmReporter2.getInstance().putString(ApmDataEnum.APM_DOWNLOAD_SPLASH, "te", splashAdController.getTe());
            ApmReporter2.getInstance().putString(ApmDataEnum.APM_DOWNLOAD_SPLASH, "position", splashAdController.getPosition());
            ApmReporter2.getInstance().putString(ApmDataEnum.APM_DOWNLOAD_SPLASH, "fs", splashAdController.getFs());
        }
        // svar1 carries applyState as decimal text, so 3 becomes "3"; svar2 is always "1".
        StatisticsReporter.report(new StatisticsEvent(KGApplication.getContext(),
                splashAdController.isFailed() ? EasyTraceKeys.SPLASH_DOWNLOAD_FAILED : EasyTraceKeys.SPLASH_DOWNLOAD_SUCCEEDED).setSvar1(applyState + "").setSvar2("1"));
        ApmReporter2.getInstance().putString(ApmDataEnum.APM_DOWNLOAD_SPLASH, "para", splashAdController.isForeStart() ? "1" : "2");
        ApmReporter2.getInstance().putFlag(ApmDataEnum.APM_DOWNLOAD_SPLASH, !splashAdController.isFailed());
        ApmReporter2.getInstance().recordDuration(ApmDataEnum.APM_DOWNLOAD_SPLASH, System.currentTimeMillis());
        IpcHelper.post("@1:@jit:ApmStatisManager", new Runnable() {
            @Override
            public void run() {
                ApmReporter2.getInstance().startRecord(ApmDataEnum.APM_DOWNLOAD_SPLASH);
            }
        });
    }
}
