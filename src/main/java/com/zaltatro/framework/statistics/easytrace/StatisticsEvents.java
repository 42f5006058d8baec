package com.zaltatro.framework.statistics.easytrace;

/**
 * Trace event keys of the scan screen's AR tab. Each constant's name is its event name; ids are
 * numbered in name order.
 */
public class StatisticsEvents {
    public static final EasyTraceEvent CLICK_AR_SCAN_TAB = new EasyTraceEvent(59301, "CLICK_AR_SCAN_TAB");
    public static final EasyTraceEvent ENTER_AR_SCAN = new EasyTraceEvent(59302, "ENTER_AR_SCAN");
}
