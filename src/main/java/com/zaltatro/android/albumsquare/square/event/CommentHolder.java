/*
 * Mutable holder for one CommentEntity, null until setComment is called.
 */
package com.zaltatro.android.albumsquare.square.event;

import com.zaltatro.android.app.common.comment.entity.CommentEntity;

public class CommentHolder {
    CommentEntity comment;

    public CommentEntity getComment() {
        return comment;
    }

    public void setComment(CommentEntity comment) {
        this.comment = comment;
    }
}
