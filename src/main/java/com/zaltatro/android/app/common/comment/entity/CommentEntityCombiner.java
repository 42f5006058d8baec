package com.zaltatro.android.app.common.comment.entity;

import com.zaltatro.android.app.topic.entity.CommentEntityWithMusicInfo;

/**
 * A comment handed between the "my comments" pages: the posted comment with the song it was
 * written under, or none when the comment carries no song.
 */
public class CommentEntityCombiner {
    public final CommentEntityWithMusicInfo postedCommentEntity;

    public CommentEntityCombiner(CommentEntity entity) {
        this.postedCommentEntity = entity instanceof CommentEntityWithMusicInfo
                ? (CommentEntityWithMusicInfo) entity : null;
    }
}
