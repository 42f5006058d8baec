package com.zaltatro.android.musiccircle.event;

import com.zaltatro.android.musiccircle.bean.DynamicConfigInfo;

/**
 * Posted when the posting configuration of the music circle was read (type 1, with the config)
 * or could not be read (type 2, without one).
 */
public class CircleConfigEvent {

    private final DynamicConfigInfo configInfo;
    private final int type;

    public CircleConfigEvent(DynamicConfigInfo configInfo, int type) {
        this.configInfo = configInfo;
        this.type = type;
    }

    public DynamicConfigInfo getConfigInfo() {
        return configInfo;
    }

    public int getType() {
        return type;
    }

    public int getAction() {
        return type;
    }
}
