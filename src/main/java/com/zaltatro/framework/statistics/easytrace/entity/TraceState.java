package com.zaltatro.framework.statistics.easytrace.entity;

/**
 * What the user last did to the song being traced, read when its play trace is sent: 1 a skip to
 * the next or previous song, 5 a pause while it played, 7 a pause while it was stopped, 0 after
 * the song played to its end.
 */
public class TraceState {

    public static volatile int playAction = 0;

    private TraceState() {
    }
}
