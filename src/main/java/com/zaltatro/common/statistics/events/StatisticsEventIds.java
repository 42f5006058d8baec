package com.zaltatro.common.statistics.events;

import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;

/** The page events the MV page reports. */
public final class StatisticsEventIds {

    /** The MV page was entered. */
    public static final EasyTraceEvent MV_PAGE_ENTER = new EasyTraceEvent(59405, "MV_PAGE_ENTER");
    /** How long the MV page was stayed on (spt, ms). */
    public static final EasyTraceEvent MV_PAGE_STAY = new EasyTraceEvent(59406, "MV_PAGE_STAY");

    private StatisticsEventIds() {
    }
}
