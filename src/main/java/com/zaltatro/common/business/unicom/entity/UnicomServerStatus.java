package com.zaltatro.common.business.unicom.entity;

/**
 * The last answer of the carrier's flow-package server: whether it answered with an unknown code
 * (abnormal) and when. UserPrefs keeps it; a new one is neither abnormal nor dated.
 */
public class UnicomServerStatus {
    private boolean abnormal;
    private long time;

    public UnicomServerStatus() {
    }

    public UnicomServerStatus(boolean abnormal, long time) {
        this.abnormal = abnormal;
        this.time = time;
    }

    public boolean isAbnormal() {
        return abnormal;
    }

    public long getTime() {
        return time;
    }
}
