package com.zaltatro.common.apm.report;

import com.zaltatro.common.apm.core.ApmManager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.datacollect.base.core.FlowZoneUtils;

import java.util.Map;

/**
 * Sends one finished APM statistic whose fields the caller gathered itself, under its report id
 * (24 a page load, 27 a load of a url, 13 the app's memory use), through the data collect queue.
 */
public final class StatReporter {

    private StatReporter() {
    }

    public static void report(int reportId, Map<String, String> fields, boolean realTime) {
        report(reportId, fields, realTime, false);
    }

    /**
     * Queues the fields under the report id. realTime uploads the queue at once, otherwise the
     * queue's own loop sends it; logFields also writes the fields to the debug log.
     */
    public static void report(int reportId, Map<String, String> fields, boolean realTime, boolean logFields) {
        if (fields == null) {
            return;
        }
        if (logFields) {
            DebugLog.d("StatReporter", reportId + " " + fields);
        }
        FlowZoneUtils queue = FlowZoneUtils.getInstance();
        queue.addData(ApmManager.TYPE_APM, String.valueOf(reportId), fields);
        if (realTime) {
            queue.upload();
        }
    }
}
