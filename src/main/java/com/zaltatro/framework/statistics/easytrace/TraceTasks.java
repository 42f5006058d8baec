package com.zaltatro.framework.statistics.easytrace;

/**
 * Trace event keys of the splash commission (song warehouse) screens. Each constant's name is its
 * event name; ids are numbered in name order.
 */
public class TraceTasks {
    public static final EasyTraceEvent COMMISSION_WAREHOUSE_BUTTON_CLICK = new EasyTraceEvent(59201, "COMMISSION_WAREHOUSE_BUTTON_CLICK");
}
