package com.zaltatro.android.app.player.comment.request;

import com.zaltatro.android.app.common.comment.entity.CommentHeaderResult;
import com.zaltatro.android.app.common.comment.entity.CommentResponse;

/**
 * The header of a comment page of the module appKey: how many liked the item, read from the first
 * page of {@link PlayerCommentRequest}'s like list. Synchronous: call it off the main thread.
 */
public class CommentHeaderRequest extends PlayerCommentRequest {
    private long lastId;
    private String topicId;
    private String subjectId;

    public CommentHeaderRequest(String appKey) {
        super(appKey);
    }

    /** Where the page is opened from, sent as "source". */
    public void setCommentHash(String commentHash) {
        setSource(commentHash);
    }

    public void setLastId(long lastId) {
        this.lastId = lastId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    /** The header of sourceKey under ownerId; null when no answer came. */
    public CommentHeaderResult fetch(String ownerId, String sourceKey) {
        CommentResponse response = requestLikes(ownerId, sourceKey, 1, 1);
        if (response == null) {
            return null;
        }
        CommentHeaderResult result = new CommentHeaderResult();
        result.status = response.status;
        if (response.status == 1) {
            result.content = response.likeCount;
        }
        return result;
    }
}
