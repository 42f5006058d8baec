/*
 * Turns dispatcher message 150001 into one mini-app process-duration statistics report.
 * handleMessage reads the pid, duration and app path from the bundle, builds a StatisticsEvent and
 * reports it. The other entry points do nothing, and every query and message path returns null.
 */
package com.zaltatro.android.app.miniapp.main.statistics;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.zaltatro.android.app.miniapp.main.hostmgr.dispatcher.MessageDispatcher2;
import com.zaltatro.android.app.miniapp.main.event.MiniAppCallback;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.StatisticsKeys;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.EncodeUtils;

public class StatisticsHandler extends MessageDispatcher2 {

    @Override
    public int[] getHandledIds() {
        // Only code 150001 is listed here, the same value handleMessage checks for.
        return new int[]{150001};
    }

    @Override
    public void handleAsyncMessage(MiniAppCallback miniAppCallback, int i, Bundle bundle) {

    }

    @Override
    public Message handleQuery(int i, Bundle bundle) {
        return null;
    }

    @Override
    public Message handleMessage(int i, Bundle bundle) {
        // 150001: 小程序进程时长上报
        if (i == 150001) {
            // Missing keys still produce a report: a null pid, a duration of 0 (Bundle.getLong's
            // default) and a null path.
            String string = bundle.getString("key_pid");
            long j = bundle.getLong("key_duration");
            String exePackName = bundle.getString("key_app_path");
            if (DebugLog.isDebug) {
                DebugLog.info("MiniAppStatisticsHandler", "pid=" + string + ", duration=" + j);
            }
            // The duration becomes the spt string, so 1200 is sent as "1200", and the pid string
            // becomes ivar1.
            StatisticsEvent statisticsEvent = new StatisticsEvent(KGCommonApplication.getContext(), StatisticsKeys.MINIAPP_PROCESS_DURATION).setSpt(String.valueOf(j)).setIvar1(string);
            // Only a non-empty path is encoded and attached, so a null or "" path leaves ivarr2
            // unset.
            if (!TextUtils.isEmpty(exePackName)) {
                statisticsEvent.setIvarr2(EncodeUtils.encode(exePackName));
            }
            StatisticsReporter.report(statisticsEvent);
        }
        return null;
    }

    @Override
    public void handleAsyncQuery(MiniAppCallback miniAppCallback, int i, Bundle bundle) {

    }

}
