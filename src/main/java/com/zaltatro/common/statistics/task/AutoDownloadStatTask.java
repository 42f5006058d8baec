package com.zaltatro.common.statistics.task;

import android.content.Context;

import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;

/**
 * The automatic downloads: how many succeeded and failed in this report, how many were made in all,
 * and the kind of report (1 the one at start).
 */
public class AutoDownloadStatTask extends StatisticsEvent {
    static final EasyTraceEvent AUTO_DOWNLOAD = new EasyTraceEvent(19012, "AUTO_DOWNLOAD", "统计", "自动下载");

    public AutoDownloadStatTask(Context context, int succeeded, int failed, int total, int kind) {
        super(context, AUTO_DOWNLOAD);
        setCustom("succeeded", String.valueOf(succeeded));
        setCustom("failed", String.valueOf(failed));
        setCustom("total", String.valueOf(total));
        setCustom("kind", String.valueOf(kind));
    }
}
