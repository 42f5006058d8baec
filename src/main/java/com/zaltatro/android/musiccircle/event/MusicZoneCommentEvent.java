package com.zaltatro.android.musiccircle.event;

import com.zaltatro.android.app.common.comment.entity.CommentEntity;

/**
 * Posted on the EventBus when a comment was added to a music-zone dynamic or deleted from it: the
 * comment, the dynamic's id (0: not known) and its topic's id; isDelete tells a deletion from an
 * addition.
 */
public class MusicZoneCommentEvent {
    public final CommentEntity comment;
    public final long dynamicId;
    public final long topicId;
    public final boolean isDelete;

    public MusicZoneCommentEvent(CommentEntity comment, long dynamicId, long topicId, boolean isDelete) {
        this.comment = comment;
        this.dynamicId = dynamicId;
        this.topicId = topicId;
        this.isDelete = isDelete;
    }
}
