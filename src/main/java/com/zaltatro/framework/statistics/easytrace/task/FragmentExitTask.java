package com.zaltatro.framework.statistics.easytrace.task;

import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;

/**
 * Reports how the user left the app's pages; svar1 is the way (a code of the caller's).
 */
public class FragmentExitTask extends EasyTraceTask {
    static final EasyTraceEvent FRAGMENT_EXIT = new EasyTraceEvent(19007, "FRAGMENT_EXIT", "统计", "页面退出");

    public FragmentExitTask(int way) {
        super(FRAGMENT_EXIT);
        setSvar1(String.valueOf(way));
    }

    public static void traceFragmentExit(int way) {
        StatisticsReporter.report(new FragmentExitTask(way));
    }
}
