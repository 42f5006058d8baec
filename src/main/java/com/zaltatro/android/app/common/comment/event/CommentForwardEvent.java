package com.zaltatro.android.app.common.comment.event;

/**
 * Posted when a dynamic (or comment) was forwarded, so lists showing it update its forward count:
 * the item's key and its new count.
 */
public class CommentForwardEvent {
    private final String key;
    private final int count;

    public CommentForwardEvent(String key, int count) {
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
