package com.zaltatro.android.app.player.comment.request;

import com.zaltatro.android.app.common.comment.entity.CommentResponse;

/**
 * One page of who liked an item (a comment or post of the module appKey), as the comment page
 * loader of the dynamic comment page asks for it; the request is {@link PlayerCommentRequest}'s.
 * Synchronous: call it off the main thread.
 */
public class MvPageLoader extends PlayerCommentRequest {
    /** The kind of page the list shows on (its topic); kept with the request. */
    private String topicId;
    /** The id the previous page ended with; null: none. Kept with the request. */
    private String lastId;

    public MvPageLoader(String appKey) {
        super(appKey);
    }

    /** Where the list is opened from, sent as "source". */
    public void setCommentHash(String commentHash) {
        setSource(commentHash);
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public void setLastId(String lastId) {
        this.lastId = lastId;
    }

    /** The page (from 1) of the users who liked sourceKey under ownerId; null when no answer came. */
    public CommentResponse fetch(String ownerId, String sourceKey, int page, int pageSize) {
        return requestLikes(ownerId, sourceKey, page, pageSize);
    }
}
