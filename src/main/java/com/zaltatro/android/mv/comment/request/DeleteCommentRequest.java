package com.zaltatro.android.mv.comment.request;

import com.zaltatro.android.app.common.comment.entity.CommentResult;
import com.zaltatro.android.app.player.comment.request.CommentPlayerRequest;

/** Takes one of the user's comments off an MV's comment thread, under the MV comment module. Blocking. */
public class DeleteCommentRequest {
    private static final String MV_COMMENT_MODULE = "db3664c219a6e350b00ab08d7f723a79";

    private final String threadId;
    private final String sourceTag;
    private final String commentId;

    public DeleteCommentRequest(String threadId, String sourceTag, String commentId) {
        this.threadId = threadId == null ? "" : threadId;
        this.sourceTag = sourceTag;
        this.commentId = commentId;
    }

    /** Fills result from the service's answer and returns it; a failed request leaves it as it was. */
    public CommentResult execute(CommentResult result) {
        CommentPlayerRequest request = new CommentPlayerRequest(MV_COMMENT_MODULE);
        request.setReturnServer(sourceTag);
        CommentResult answer = request.request(threadId, commentId);
        if (answer != null) {
            result.status = answer.status;
            result.errCode = answer.errCode;
            result.message = answer.message;
        }
        return result;
    }
}
