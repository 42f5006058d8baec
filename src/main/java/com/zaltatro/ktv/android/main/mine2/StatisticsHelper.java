/*
 * Sends one click statistic per call as a new EasyTraceTask under KTV_MINE_CLICK, with the first
 * argument set as ft and the second as svar1.
 */
package com.zaltatro.ktv.android.main.mine2;

import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.statistics.report.StatisticsReporter;

public class StatisticsHelper {

    public static void reportEvent(String ft, String var) {
        EasyTraceTask task = new EasyTraceTask(EasyTraceKeys.KTV_MINE_CLICK);
        task.setFt(ft);
        task.setSvar1(var);
        StatisticsReporter.report(task);
    }

}
