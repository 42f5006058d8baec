package com.zaltatro.android.app.player.comment.event;

import com.zaltatro.android.app.common.comment.entity.CommentEntity;

/**
 * A comment's jump entry (its label, jump type and address) was tapped; the comment page opens
 * what it points to.
 */
public class CommentJumpEvent {
    public final CommentEntity.MInfo info;

    public CommentJumpEvent(CommentEntity.MInfo info) {
        this.info = info;
    }
}
