package com.zaltatro.framework.musicfees.fx;

/** The live-streaming side's answer about the user: whether the user is its VIP. */
public class FxInfoEntity {
    private int status;
    private boolean vip;

    public int getStatus() {
        return status;
    }

    public boolean isVip() {
        return vip;
    }
}
