package com.zaltatro.framework.statistics.easytrace;

/**
 * More trace event keys. Each constant's name is its event name; ids are numbered in name order.
 */
public class TraceKeys {
    public static final EasyTraceEvent CLOUD_UPLOAD = new EasyTraceEvent(54001, "CLOUD_UPLOAD");
    public static final EasyTraceEvent CLOUD_UPLOAD_RESULT = new EasyTraceEvent(54002, "CLOUD_UPLOAD_RESULT");
    public static final EasyTraceEvent FEATURE_SWITCH = new EasyTraceEvent(54003, "FEATURE_SWITCH");
}
