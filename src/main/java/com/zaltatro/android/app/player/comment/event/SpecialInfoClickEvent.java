package com.zaltatro.android.app.player.comment.event;

import com.zaltatro.android.app.common.comment.entity.CommentEntity;

/** The special-info box of a comment row was tapped: the info it shows and the row's key. */
public class SpecialInfoClickEvent {
    public final CommentEntity.MInfo info;
    public final String key;

    public SpecialInfoClickEvent(CommentEntity.MInfo info, String key) {
        this.info = info;
        this.key = key;
    }
}
