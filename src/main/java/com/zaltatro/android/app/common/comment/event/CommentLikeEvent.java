package com.zaltatro.android.app.common.comment.event;

import com.zaltatro.android.app.common.comment.entity.CommentEntity;

/**
 * A comment was liked or unliked on another page: the lists showing it take the new like state.
 * action is the like action of the request (1 like, 0 unlike).
 */
public class CommentLikeEvent {
    private final CommentEntity target;
    private final int action;

    public CommentLikeEvent(CommentEntity target, int action) {
        this.target = target;
        this.action = action;
    }

    public CommentEntity getTarget() {
        return target;
    }

    public int getAction() {
        return action;
    }
}
