package com.zaltatro.android.app.common.comment.event;

/**
 * Posted when the like count of a dynamic (or comment) changed elsewhere, so lists showing it
 * update the count: the item's key and its new count.
 */
public class LikeCountEvent {
    private final String key;
    private final int count;

    public LikeCountEvent(String key, int count) {
        this.key = key;
        this.count = count;
    }

    public String getKey() {
        return key;
    }

    public int getCount() {
        return count;
    }
}
