package com.zaltatro.android.app.player.comment.event;

import com.zaltatro.android.app.common.comment.entity.CommentEntity;

/**
 * A comment changed (posted, liked, deleted): every list that shows it updates its row. entity
 * and comment are the same comment.
 */
public class CommentPostedEvent {
    public final CommentEntity entity;
    public final CommentEntity comment;

    public CommentPostedEvent(CommentEntity entity) {
        this.entity = entity;
        this.comment = entity;
    }
}
