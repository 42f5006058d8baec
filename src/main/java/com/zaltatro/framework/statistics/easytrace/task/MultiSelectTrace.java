package com.zaltatro.framework.statistics.easytrace.task;

import android.content.Context;

import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.StatisticsItem;

import java.util.List;

/**
 * One event for a whole selection of songs acted on at once: where they came from (fo), how they
 * were picked (svar1: 单选, 多选 or 全选) and how many (ivar1).
 */
public class MultiSelectTrace {

    private MultiSelectTrace() {
    }

    /**
     * Reports nothing for no songs. A null mode counts as 单选 for one song and 多选 otherwise.
     */
    public static void trace(Context context, StatisticsItem item, List<?> songs, String fo,
                             DownloadTraceTypes.EasyTraceSourceType mode) {
        if (songs == null || songs.isEmpty()) {
            return;
        }
        if (mode == null) {
            mode = songs.size() == 1 ? DownloadTraceTypes.EasyTraceSourceType.Single
                    : DownloadTraceTypes.EasyTraceSourceType.Mutil;
        }
        EasyTraceTask task = new EasyTraceTask(context, item, fo);
        task.setSvar1(describe(mode));
        task.setIvar1(String.valueOf(songs.size()));
        StatisticsReporter.report(task);
    }

    static String describe(DownloadTraceTypes.EasyTraceSourceType mode) {
        switch (mode) {
            case ALl:
                return "全选";
            case Mutil:
                return "多选";
            default:
                return "单选";
        }
    }
}
