package com.zaltatro.common.business.flow;

/**
 * Watches the play errors that come from the data flow (network) side, so that a run of network
 * errors can be told from a single one.
 */
public class FlowManager {
    private static final FlowManager INSTANCE = new FlowManager();

    private int lastErrorCode;
    private int repeatCount;

    public static FlowManager getInstance() {
        return INSTANCE;
    }

    public synchronized void onPlayErrorCode(int code) {
        repeatCount = code == lastErrorCode ? repeatCount + 1 : 1;
        lastErrorCode = code;
    }
}
