package com.zaltatro.common.datacollect.vo;

/**
 * The headset's plug state as the data collection records it.
 */
public final class HeadsetInfo {

    private HeadsetInfo() {
    }

    /** The event of the headset plugged (1) or unplugged (0). */
    public static DataCollectEvent create(int state) {
        return DataCollectEvent.headset(state);
    }
}
