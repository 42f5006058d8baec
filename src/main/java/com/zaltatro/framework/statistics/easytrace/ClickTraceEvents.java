package com.zaltatro.framework.statistics.easytrace;

/** Clicks that the pages report by this class's name. */
public final class ClickTraceEvents {

    /** Collect was tapped by a user who isn't signed in (the login is offered). */
    public static final EasyTraceEvent COLLECT_WITHOUT_LOGIN = new EasyTraceEvent(31291, "COLLECT_WITHOUT_LOGIN");

    private ClickTraceEvents() {
    }
}
