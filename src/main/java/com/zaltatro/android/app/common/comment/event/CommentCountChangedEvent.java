package com.zaltatro.android.app.common.comment.event;

/**
 * Posted when a page's comment count changed, so that pages showing the count load it again. The
 * id is the commented object's (empty when the poster gives none) and count the new total, or -1
 * when the poster doesn't know it.
 */
public class CommentCountChangedEvent {
    private final String id;
    private final int count;

    public CommentCountChangedEvent() {
        this("", -1);
    }

    public CommentCountChangedEvent(String id, int count) {
        this.id = id == null ? "" : id;
        this.count = count;
    }

    public String getId() {
        return id;
    }

    public int getCount() {
        return count;
    }
}
