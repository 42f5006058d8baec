package com.zaltatro.common.datacollect.kpi;

import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Counts the key user actions ("点击下载", "点击收藏" ...) and reports the counts together when the
 * data collect sender flushes them, one field per action.
 */
public class ReportScheduler {
    static final EasyTraceEvent ACTION_COUNTS = new EasyTraceEvent(19301, "ACTION_COUNTS", "统计", "关键操作次数");

    private static final ReportScheduler INSTANCE = new ReportScheduler();

    private final Map<String, Integer> counts = new LinkedHashMap<>();

    public static ReportScheduler getInstance() {
        return INSTANCE;
    }

    /** Counts one more of the action. */
    public static void report(String action) {
        INSTANCE.count(action);
    }

    public static void record(String action) {
        INSTANCE.count(action);
    }

    private synchronized void count(String action) {
        if (action != null) {
            Integer n = counts.get(action);
            counts.put(action, n == null ? 1 : n + 1);
        }
    }

    /** Reports the counts so far and starts counting again; nothing is sent when none was counted. */
    public void flush() {
        StatisticsEvent event;
        synchronized (this) {
            if (counts.isEmpty()) {
                return;
            }
            event = new StatisticsEvent(ACTION_COUNTS);
            for (Map.Entry<String, Integer> e : counts.entrySet()) {
                event.setCustom(e.getKey(), String.valueOf(e.getValue()));
            }
            counts.clear();
        }
        StatisticsReporter.report(event);
    }
}
