package com.zaltatro.common.datacollect.vo;

/**
 * The network's state as the data collection records it.
 */
public final class NetworkStateVo {

    private NetworkStateVo() {
    }

    /** The event of the network becoming available or going away. */
    public static DataCollectEvent of(boolean available) {
        return DataCollectEvent.networkState(available);
    }
}
