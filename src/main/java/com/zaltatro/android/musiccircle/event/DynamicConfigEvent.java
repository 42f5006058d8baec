package com.zaltatro.android.musiccircle.event;

import com.zaltatro.android.musiccircle.bean.DynamicConfigInfo;

/** Posted on the EventBus when the music zone's config arrived, for the pages that show it. */
public class DynamicConfigEvent {
    private final DynamicConfigInfo configInfo;

    public DynamicConfigEvent(DynamicConfigInfo configInfo) {
        this.configInfo = configInfo;
    }

    public DynamicConfigInfo getConfigInfo() {
        return configInfo;
    }
}
