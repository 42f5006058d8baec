package com.zaltatro.framework.statistics.easytrace;

/**
 * Trace event keys of the player page's gestures and lyric modes. Each constant's name is its
 * event name; ids are numbered in name order.
 */
public class KGTraceIds {
    public static final EasyTraceEvent LYRIC_MODE_SWITCH = new EasyTraceEvent(59001, "LYRIC_MODE_SWITCH");
    public static final EasyTraceEvent PLAYER_SLIDE_LEFT = new EasyTraceEvent(59002, "PLAYER_SLIDE_LEFT");
}
