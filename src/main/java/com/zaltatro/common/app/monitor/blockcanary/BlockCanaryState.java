package com.zaltatro.common.app.monitor.blockcanary;

/** Whether the monitor service is there to take the blocks that the canary finds. */
public final class BlockCanaryState {
    private static volatile boolean connected;

    private BlockCanaryState() {
    }

    public static void setConnected(boolean connected) {
        BlockCanaryState.connected = connected;
    }

    public static boolean isConnected() {
        return connected;
    }
}
