package com.zaltatro.android.app.common.comment.event;

/**
 * The reply count of a comment changed (a reply was sent or deleted): the pages that list the
 * comment show the new count.
 */
public class CommentReplyEvent {
    private final String commentId;
    private final int replyCount;

    public CommentReplyEvent(String commentId, int replyCount) {
        this.commentId = commentId;
        this.replyCount = replyCount;
    }

    public String getCommentId() {
        return commentId;
    }

    public int getReplyCount() {
        return replyCount;
    }
}
