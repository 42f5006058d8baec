package com.zaltatro.android.mv.comment.request;

import android.text.TextUtils;

import com.zaltatro.android.app.common.comment.entity.CommentContentEntity;
import com.zaltatro.android.app.common.comment.entity.CommentListResponse;
import com.zaltatro.android.app.common.comment.entity.CommentResult;
import com.zaltatro.android.app.player.comment.request.CommentPublishRequest;

/**
 * Sends a comment to an MV's comment thread (the thread id its list answered with), under the MV
 * comment module: a comment of its own, or a reply to the comment parentId. Blocking.
 */
public class SendCommentRequest {
    private static final String MV_COMMENT_MODULE = "db3664c219a6e350b00ab08d7f723a79";

    private final String threadId;
    private final String sourceTag;
    private final String parentId;
    private final String text;

    public SendCommentRequest(String threadId, String sourceTag, String parentId, String text) {
        this.threadId = threadId == null ? "" : threadId;
        this.sourceTag = sourceTag;
        this.parentId = TextUtils.isEmpty(parentId) ? "0" : parentId;
        this.text = text;
    }

    /** Fills result from the service's answer (status, message, the new comment's id) and returns it. */
    public CommentResult execute(CommentResult result) {
        CommentPublishRequest request = new CommentPublishRequest(MV_COMMENT_MODULE);
        request.setSource(sourceTag);
        CommentListResponse response = request.publish(threadId, "", parentId, new CommentContentEntity(text));
        CommentResult answer = response == null ? null : response.getResult();
        if (answer != null) {
            result.status = answer.status;
            result.errCode = answer.errCode;
            result.message = answer.message;
            result.msgtype = answer.msgtype;
            result.commentId = !TextUtils.isEmpty(answer.commentId) ? answer.commentId : answer.addId;
        }
        return result;
    }
}
