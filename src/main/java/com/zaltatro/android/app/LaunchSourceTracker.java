package com.zaltatro.android.app;

import android.content.Intent;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

/**
 * Reports where the app was started from, once the network is there: the launch intent's "from"
 * extra, else its link's scheme, else its action (fo), and the link itself (svar1).
 */
public class LaunchSourceTracker {

    public static void track(Intent intent) {
        if (intent == null) {
            return;
        }
        String source = null;
        try {
            source = intent.getStringExtra("from");
        } catch (RuntimeException e) {
            // extras of another app that can't be read
        }
        if (TextUtils.isEmpty(source) && intent.getData() != null) {
            source = intent.getData().getScheme();
        }
        if (TextUtils.isEmpty(source)) {
            source = intent.getAction();
        }
        EasyTraceTask task = new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.LAUNCH_TRACE);
        task.setFo(source == null ? "" : source);
        if (intent.getData() != null) {
            task.setSvar1(intent.getDataString());
        }
        StatisticsReporter.report(task);
    }
}
