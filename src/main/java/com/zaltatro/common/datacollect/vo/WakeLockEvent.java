package com.zaltatro.common.datacollect.vo;

/** A record of a wake lock taken (acquired true) or let go by its owner, with the time it happened. */
public class WakeLockEvent {
    public final boolean acquired;
    public final String owner;
    public final long time;

    private WakeLockEvent(boolean acquired, String owner, long time) {
        this.acquired = acquired;
        this.owner = owner;
        this.time = time;
    }

    public static WakeLockEvent create(boolean acquired, String owner) {
        return new WakeLockEvent(acquired, owner, System.currentTimeMillis());
    }

    @Override
    public String toString() {
        return "WakeLockEvent{" + (acquired ? "acquire" : "release") + ", " + owner + ", " + time + "}";
    }
}
