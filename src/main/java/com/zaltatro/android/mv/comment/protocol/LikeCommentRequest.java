package com.zaltatro.android.mv.comment.protocol;

import com.zaltatro.android.app.common.comment.entity.CommentResult;
import com.zaltatro.android.app.common.comment.request.SignedCommentRequest;

/**
 * Likes (or takes back the like of) an object of the comment service: an MV under the module
 * code the caller names ("mvlike"), or one comment of an MV's comment list.
 */
public class LikeCommentRequest extends SignedCommentRequest {
    /** The module of the MV comment list, as the MV page loads and reports its comments under. */
    private static final String MV_COMMENT_MODULE = "db3664c219a6e350b00ab08d7f723a79";

    private final String targetId;
    private final String moduleCode;
    private final boolean commentLike;

    /** A like of the object targetId under the module moduleCode. */
    public LikeCommentRequest(String targetId, String moduleCode) {
        this.targetId = targetId;
        this.moduleCode = moduleCode;
        this.commentLike = false;
    }

    /** A like of the MV comment commentId. */
    public LikeCommentRequest(String commentId) {
        this.targetId = commentId;
        this.moduleCode = MV_COMMENT_MODULE;
        this.commentLike = true;
    }

    /**
     * Sends the like and writes the service's answer (status, error code, messages, like state)
     * into result, which is returned; a request that fails leaves result as it was.
     */
    public CommentResult execute(CommentResult result) {
        CommentResult answer = commentLike ? requestWithChildrenId(targetId, targetId) : requestByObjectId(targetId);
        if (answer != null && result != null) {
            result.status = answer.status;
            result.errCode = answer.errCode;
            result.message = answer.message;
            result.isLike = answer.isLike;
            result.msg = answer.msg;
        }
        return result;
    }

    @Override
    protected String getModuleCode() {
        return moduleCode;
    }
}
