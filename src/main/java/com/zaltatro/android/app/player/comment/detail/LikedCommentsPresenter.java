/*
 * A variant of UserCommentsPresenter that pages through the comments a user has liked, using
 * LikedCommentApi in place of the user's own comment protocol. It supplies its own page label and
 * title for statistics.
 */
package com.zaltatro.android.app.player.comment.detail;

import com.zaltatro.android.app.common.comment.CommentsFragment;
import com.zaltatro.android.app.common.comment.entity.CommentListResponse;
import com.zaltatro.android.app.common.comment.request.LikedCommentApi;

public class LikedCommentsPresenter extends UserCommentsPresenter {

    public LikedCommentsPresenter(CommentsFragment fragment, String commentHash, String ownerId, String ownerType, String extraParams, long userId) {
        super(fragment, commentHash, ownerId, ownerType, extraParams, userId);
    }

    @Override
    public CommentListResponse fetchComments(int page, String sourceId) {
        if (1 == page) {
            clearAddedIds();
        }
        LikedCommentApi commentApi = new LikedCommentApi();
        CommentListResponse response = commentApi.fetchLikedComments(userId, page);
        removeDuplicateComments(response);
        return response;
    }

    @Override
    protected String getPageTag() {
        return "我赞过评论页";
    }

    @Override
    protected String getPageTitle() {
        return "我赞过评论页";
    }
}
