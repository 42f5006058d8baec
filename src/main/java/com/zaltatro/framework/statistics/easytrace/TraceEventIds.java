package com.zaltatro.framework.statistics.easytrace;

/**
 * More trace event keys. Each constant's name is its event name; ids are numbered in name order.
 */
public class TraceEventIds {
    public static final EasyTraceEvent LAUNCH_CAR_MODE = new EasyTraceEvent(55001, "LAUNCH_CAR_MODE");
    public static final EasyTraceEvent LAUNCH_FONT = new EasyTraceEvent(55002, "LAUNCH_FONT");
    public static final EasyTraceEvent LAUNCH_SETTINGS = new EasyTraceEvent(55003, "LAUNCH_SETTINGS");
    public static final EasyTraceEvent LAUNCH_SWITCH_STATE = new EasyTraceEvent(55004, "LAUNCH_SWITCH_STATE");
    public static final EasyTraceEvent LAUNCH_WIDGET = new EasyTraceEvent(55005, "LAUNCH_WIDGET");
}
