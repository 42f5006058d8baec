package com.zaltatro.framework.musicfees.ui.model;

/** Posted when a recharge started from a fee page ends, telling whether it succeeded. */
public class FeeRechargeEvent {

    private final boolean rechargeSuccess;

    public FeeRechargeEvent(boolean rechargeSuccess) {
        this.rechargeSuccess = rechargeSuccess;
    }

    public boolean isRechargeSuccess() {
        return rechargeSuccess;
    }
}
