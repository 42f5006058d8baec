package com.zaltatro.common.app.monitor.blockcanary.internal;

import java.io.Serializable;

/** The thresholds that the block canary works with, as the monitor service is told them. */
public class BlockConfig implements Serializable {
    private static final long serialVersionUID = 1L;

    public final int blockThreshold;
    public final int anrThreshold;

    public BlockConfig(int blockThreshold, int anrThreshold) {
        this.blockThreshold = blockThreshold;
        this.anrThreshold = anrThreshold;
    }
}
