package com.zaltatro.framework.statistics.easytrace.task;

import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.StatisticsKeys;

/** Statistics of the ranking lists' entry page. */
public class RankTrace {

    /** Reports a tap on the ranking list named rankName, on the page at sourcePath. */
    public static void onRankClick(String rankName, String sourcePath) {
        EasyTraceTask task = new EasyTraceTask(StatisticsKeys.RANK_CLICK);
        task.setSvar1(rankName);
        task.setFo(sourcePath);
        StatisticsReporter.report(task);
    }
}
