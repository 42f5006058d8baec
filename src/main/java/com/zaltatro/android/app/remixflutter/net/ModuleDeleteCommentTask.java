package com.zaltatro.android.app.remixflutter.net;

import com.zaltatro.android.app.common.comment.entity.CommentResult;
import com.zaltatro.android.app.player.comment.request.CommentPlayerRequest;
import com.zaltatro.android.app.remixflutter.data.DeleteCommentResultEntity;

/**
 * Takes one of the user's comments off a comment list of the module named by its code, as the
 * Flutter pages ask. Blocking: call it off the main thread.
 */
public class ModuleDeleteCommentTask {
    private final String moduleCode;

    public ModuleDeleteCommentTask(String moduleCode) {
        this.moduleCode = moduleCode == null ? "" : moduleCode;
    }

    /** Deletes the comment from the list (childrenId names it). */
    public DeleteCommentResultEntity deleteComment(String childrenId, String commentId) {
        return toEntity(new CommentPlayerRequest(moduleCode).request(childrenId, commentId));
    }

    /** Deletes a comment of a topic, sending the topic's tip id along. */
    public DeleteCommentResultEntity deleteTopicComment(String childrenId, String commentId, String tipId) {
        return toEntity(new CommentPlayerRequest(moduleCode).remove(childrenId, commentId, tipId));
    }

    private static DeleteCommentResultEntity toEntity(CommentResult result) {
        if (result == null) {
            return new DeleteCommentResultEntity(0, 0, null);
        }
        return new DeleteCommentResultEntity(result.status, result.errCode, result.message);
    }
}
