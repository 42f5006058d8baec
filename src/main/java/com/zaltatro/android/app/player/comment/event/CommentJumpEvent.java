package com.zaltatro.android.app.player.comment.event;

import com.zaltatro.android.app.common.comment.entity.CommentEntity;

/**
 * A comment's jump entry (its label, jump type and address) was tapped; the comment page opens
 * what it points to.
 */
public class CommentJumpEvent {
    public final CommentEntity.MInfo info;
    /** What the page reports beside the label when the entry is tapped (may be null). */
    public final String extra;

    public CommentJumpEvent(CommentEntity.MInfo info) {
        this(info, null);
    }

    public CommentJumpEvent(CommentEntity.MInfo info, String extra) {
        this.info = info;
        this.extra = extra;
    }
}
