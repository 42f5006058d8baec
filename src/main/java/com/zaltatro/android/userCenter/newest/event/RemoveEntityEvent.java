package com.zaltatro.android.userCenter.newest.event;

/** Posted when an item of the user's own feed was deleted, so the lists showing it drop it. */
public class RemoveEntityEvent {

    public final long entityId;

    public RemoveEntityEvent(long entityId) {
        this.entityId = entityId;
    }
}
