package com.zaltatro.framework.statistics.easytrace;

/**
 * Trace event keys of the player page's short-video mode. Each constant's name is its event name;
 * ids are numbered in name order.
 */
public class SvTraceEvents {
    public static final EasyTraceEvent PLAYER_SV_SHOW = new EasyTraceEvent(59101, "PLAYER_SV_SHOW");
}
