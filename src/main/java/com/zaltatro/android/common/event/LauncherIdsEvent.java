package com.zaltatro.android.common.event;

import java.util.List;

/** Posted on the EventBus with the ids of the launcher shortcuts that the server switched on. */
public class LauncherIdsEvent {
    private final List<Long> launcherIds;

    public LauncherIdsEvent(List<Long> launcherIds) {
        this.launcherIds = launcherIds;
    }

    public List<Long> getLauncherIds() {
        return launcherIds;
    }
}
