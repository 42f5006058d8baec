package com.zaltatro.framework.search.task;

import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.statistics.kpi.KpiEntityTask;

/**
 * Sends the record of a search of a tab other than the all tab, each of its fields under its own
 * name.
 */
public class SearchRecordTask {
    public boolean send(Object record) {
        if (record == null) {
            return false;
        }
        return StatisticsReporter.report(new KpiEntityTask(record));
    }
}
