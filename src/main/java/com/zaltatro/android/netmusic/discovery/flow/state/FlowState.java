package com.zaltatro.android.netmusic.discovery.flow.state;

/**
 * Paging state for one flow type. Only type is set by the constructor.
 */
public class FlowState {
    public int type;
    public int offset;
    public int total;
    public int itemCount;
    public int retryCount;
    public long lastUpdateTime;
    public int pageSize;

    public FlowState(int type) {
        this.type = type;
    }
}
