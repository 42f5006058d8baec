package com.zaltatro.framework.service.util;

/** The reason code of the player's last pause (phone call, focus loss, user ...), for the service to read back. */
public class PauseReasonHolder {
    private static final PauseReasonHolder INSTANCE = new PauseReasonHolder();
    private volatile int reason;

    public static PauseReasonHolder getInstance() {
        return INSTANCE;
    }

    public void setReason(int reason) {
        this.reason = reason;
    }

    public int getReason() {
        return reason;
    }
}
