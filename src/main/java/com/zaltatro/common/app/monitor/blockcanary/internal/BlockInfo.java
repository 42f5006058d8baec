package com.zaltatro.common.app.monitor.blockcanary.internal;

import java.io.Serializable;

/** One block of the main thread: when it began, how long it took, and where the thread stood. */
public class BlockInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public final long startTime;
    public final long timeCost;
    public final boolean anr;
    public final String stack;

    public BlockInfo(long startTime, long timeCost, boolean anr, String stack) {
        this.startTime = startTime;
        this.timeCost = timeCost;
        this.anr = anr;
        this.stack = stack;
    }
}
