package com.zaltatro.android.app.common.comment.event;

/**
 * A comment thread's count changed: the page that posted it (its key), the thread's target (a
 * playlist's server or global id), whether it was a reply, and the new count.
 */
public class CommentCountEvent {
    public final String pageKey;
    public final String targetId;
    public final boolean isReply;
    public final long count;

    public CommentCountEvent(String pageKey, String targetId, boolean isReply, long count) {
        this.pageKey = pageKey;
        this.targetId = targetId;
        this.isReply = isReply;
        this.count = count;
    }
}
