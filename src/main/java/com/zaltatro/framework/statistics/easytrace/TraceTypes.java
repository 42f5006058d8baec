package com.zaltatro.framework.statistics.easytrace;

/**
 * More trace event keys. Each constant's name is its event name; ids are numbered in name order.
 */
public class TraceTypes {
    public static final EasyTraceEvent LYRIC_LINE_SWITCH = new EasyTraceEvent(53001, "LYRIC_LINE_SWITCH");
    public static final EasyTraceEvent PLAYER_FUNC_CLICK = new EasyTraceEvent(53002, "PLAYER_FUNC_CLICK");
    public static final EasyTraceEvent PLAYING_BAR_CLICK = new EasyTraceEvent(53003, "PLAYING_BAR_CLICK");
    public static final EasyTraceEvent TAG_CLICK = new EasyTraceEvent(53004, "TAG_CLICK");
}
