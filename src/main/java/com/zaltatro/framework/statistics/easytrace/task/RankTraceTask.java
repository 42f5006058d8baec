package com.zaltatro.framework.statistics.easytrace.task;

import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.StatisticsKeys;

/** Statistics of playing a ranking list from its row (the list's more button). */
public class RankTraceTask {

    /** Reports that the ranking list named rankName was played, on the page at sourcePath. */
    public static void traceRankPlay(String rankName, String sourcePath) {
        EasyTraceTask task = new EasyTraceTask(StatisticsKeys.RANK_PLAY);
        task.setSvar1(rankName);
        task.setFo(sourcePath);
        StatisticsReporter.report(task);
    }
}
