package com.zaltatro.android.musiccircle.event;

import com.zaltatro.android.musiccircle.bean.MZTabEntity;

/** Posted on the EventBus with the first page of a feed: the music zone's tabs that it named. */
public class MzTabEvent {
    private final MZTabEntity tabEntity;

    public MzTabEvent(MZTabEntity tabEntity) {
        this.tabEntity = tabEntity;
    }

    public MZTabEntity getTabEntity() {
        return tabEntity;
    }
}
