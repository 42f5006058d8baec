/*
 * Loads a user's comments for one fixed media id and hides any comment this loader has already
 * returned. fetchComments requests the first page of 10, strips repeats using the seen-id set kept
 * for the lifetime of the instance, and returns the result only when hot comments remain, storing
 * the protocol cursor for getNextPageKey. parseComments turns JSON into a result through the same
 * protocol without touching the seen set.
 */
package com.zaltatro.android.userCenter.guesthead;

import android.text.TextUtils;

import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.entity.CommentListResponse;
import com.zaltatro.android.app.common.comment.entity.CommentResult;
import com.zaltatro.android.app.player.comment.request.UserCommentWithLikeProtocol;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class GuestCommentLoader {
    private static final String MEDIA_ID = "fc4be23b4e972707f36b8a828a93ba8a";
    private long userId;
    /**
     * Grows with every fetch and is never cleared, so a second fetchComments call on the same
     * instance drops comments whose ids the first call returned.
     */
    private Set<String> seenCommentIds = new HashSet<>();
    private String nextPageKey;

    public GuestCommentLoader(long userId) {
        this.userId = userId;
    }

    public CommentResult fetchComments() {
        String input = MEDIA_ID;
        UserCommentWithLikeProtocol protocol = new UserCommentWithLikeProtocol(input, userId);
        CommentListResponse res = protocol.loadComments(null, 1, 10, null);
        // Filtering runs before the emptiness check, so a page whose hot comments were all seen
        // returns null and leaves nextPageKey unchanged.
        filterSeenComments(res);

        // Only hot comments count: a result with regular comments but no hot ones is dropped.
        if (null == res || !hasComments(res.getResult())) return null;
        nextPageKey = protocol.getCursor();
        return res.getResult();
    }

    public CommentResult parseComments(String json) {
        UserCommentWithLikeProtocol protocol = new UserCommentWithLikeProtocol(MEDIA_ID, userId);
        CommentResult result = new CommentResult();
        protocol.onResult(result, json);
        return result;
    }

    public String getNextPageKey() {
        return nextPageKey;
    }

    protected void filterSeenComments(CommentListResponse response) {
        if (response == null) return;
        CommentResult result = response.getResult();
        if (result == null) return;
        ArrayList<CommentEntity> commentList = result.comments;
        if (commentList != null && commentList.size() > 0) {
            ArrayList<CommentEntity> filteredComments = new ArrayList<>();
            for (CommentEntity commentEntity : commentList) {
                // Ids are recorded while regular comments are scanned, before hot comments, so a
                // hot comment sharing an id with a regular comment in the same response is
                // removed; null entries are skipped and empty ids are never recorded.
                if (commentEntity != null && seenCommentIds.contains(commentEntity.id)) {
                    filteredComments.add(commentEntity);
                } else if (commentEntity != null && !TextUtils.isEmpty(commentEntity.id)) {
                    seenCommentIds.add(commentEntity.id);
                }
            }
            if (filteredComments.size() > 0) {
                // Removal waits until after the loop because removing from a list while iterating
                // it with for-each throws ConcurrentModificationException.
                commentList.removeAll(filteredComments);
            }
        }
        ArrayList<CommentEntity> hotCommentList = result.hotComments;
        if (hotCommentList != null && hotCommentList.size() > 0) {
            ArrayList<CommentEntity> filteredComments = new ArrayList<>();
            for (CommentEntity commentEntity : hotCommentList) {
                if (commentEntity != null && seenCommentIds.contains(commentEntity.id)) {
                    filteredComments.add(commentEntity);
                } else if (commentEntity != null && !TextUtils.isEmpty(commentEntity.id)) {
                    seenCommentIds.add(commentEntity.id);
                }
            }
            if (filteredComments.size() > 0) {
                hotCommentList.removeAll(filteredComments);
            }
        }
    }

    public static boolean hasComments(CommentResult res) {
        return !(null == res || null == res.hotComments || res.hotComments.size() <= 0);
    }
}
