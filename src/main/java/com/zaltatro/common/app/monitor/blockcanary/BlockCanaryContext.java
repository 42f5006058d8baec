package com.zaltatro.common.app.monitor.blockcanary;

import com.zaltatro.common.app.monitor.MonitorManager;

/** How the block canary judges the main thread, from the monitor's settings. */
public class BlockCanaryContext {
    private static final BlockCanaryContext INSTANCE = new BlockCanaryContext();
    private static final int DEFAULT_BLOCK_THRESHOLD = 1000;
    private static final int DEFAULT_ANR_THRESHOLD = 5000;

    public static BlockCanaryContext get() {
        return INSTANCE;
    }

    /** Milliseconds a message of the main thread may take before it counts as a block. */
    public int getBlockThreshold() {
        return MonitorManager.getInstance().getConfig().getInt("blockInterval", DEFAULT_BLOCK_THRESHOLD);
    }

    /** Milliseconds after which a block counts as an ANR. */
    public int getAnrThreshold() {
        return MonitorManager.getInstance().getConfig().getInt("anrInterval", DEFAULT_ANR_THRESHOLD);
    }
}
