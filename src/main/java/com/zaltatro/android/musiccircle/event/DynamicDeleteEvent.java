package com.zaltatro.android.musiccircle.event;

/**
 * Posted on the EventBus when a dynamic was deleted: its unique key (the feeds drop that item)
 * and its content hash (its open detail page closes).
 */
public class DynamicDeleteEvent {
    public final String uniqKey;
    public final String chash;

    public DynamicDeleteEvent(String uniqKey, String chash) {
        this.uniqKey = uniqKey;
        this.chash = chash;
    }
}
