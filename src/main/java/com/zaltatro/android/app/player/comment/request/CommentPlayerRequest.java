package com.zaltatro.android.app.player.comment.request;

import com.zaltatro.android.app.common.comment.entity.CommentResult;
import com.zaltatro.android.app.common.comment.request.BaseCommentRequest;

/**
 * The request that takes one comment off a list: the list's source (sent as its children id), the
 * comment's id and, for remove, the tid of the user the comment answers.
 */
public class CommentPlayerRequest extends BaseCommentRequest {
    private final String moduleCode;
    private boolean withTid;

    public CommentPlayerRequest(String moduleCode) {
        this.moduleCode = moduleCode;
    }

    /** Deletes the comment under the source, sending tid along. */
    public CommentResult remove(String sourceId, String commentId, String tid) {
        this.tid = tid;
        this.withTid = true;
        return request(sourceId, commentId);
    }

    @Override
    protected String getHash() {
        return moduleCode;
    }

    @Override
    protected String getModule() {
        return hash;
    }

    @Override
    protected int needsTid() {
        return withTid ? 1 : 0;
    }
}
