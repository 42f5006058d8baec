package com.zaltatro.android.app.common.comment.event;

import com.zaltatro.android.app.common.comment.entity.GodReply;

/**
 * A comment's god reply was set or cleared: the pinned comment's id of that list, the comment's
 * id and the god reply it now holds (null when cleared), for the other lists of the same thread.
 */
public class GodReplyChangeEvent {
    public final boolean isGodReply;
    public final String topId;
    public final String commentId;
    public final GodReply godReply;

    public GodReplyChangeEvent(boolean isGodReply, String topId, String commentId, GodReply godReply) {
        this.isGodReply = isGodReply;
        this.topId = topId;
        this.commentId = commentId;
        this.godReply = godReply;
    }
}
