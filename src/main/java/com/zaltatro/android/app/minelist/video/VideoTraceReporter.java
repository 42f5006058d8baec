/*
 * Sends one video click statistics event under EasyTraceKeys.MINE_VIDEO_CLICK, with ft fixed to
 * "视频" and the event text as svar1.
 */
package com.zaltatro.android.app.minelist.video;

import android.text.TextUtils;

import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

public class VideoTraceReporter {
    public static void reportEvent(String event) {
        reportEventWithExtra(event, "");
    }

    public static void reportEventWithExtra(String event, String extra) {
        EasyTraceTask easyTraceTask = new EasyTraceTask(EasyTraceKeys.MINE_VIDEO_CLICK);
        easyTraceTask.setFt("视频");
        easyTraceTask.setSvar1(event);
        // The extra is attached as ivar1 only when non-empty, so reportEvent's "" sends none.
        if (!TextUtils.isEmpty(extra)) {
            easyTraceTask.setIvar1(extra);
        }
        StatisticsReporter.report(easyTraceTask);
    }
}
