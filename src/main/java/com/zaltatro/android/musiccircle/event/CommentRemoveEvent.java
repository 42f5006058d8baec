package com.zaltatro.android.musiccircle.event;

/**
 * Asks the dynamic lists to drop the comment with this id.
 */
public class CommentRemoveEvent {

    public String commentId;

    public CommentRemoveEvent(String commentId) {
        this.commentId = commentId;
    }
}
