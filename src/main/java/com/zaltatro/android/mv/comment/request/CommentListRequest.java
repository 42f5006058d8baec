package com.zaltatro.android.mv.comment.request;

import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.entity.CommentListResponse;
import com.zaltatro.android.app.common.comment.entity.CommentResult;
import com.zaltatro.android.app.common.comment.request.BaseCommentListRequest;
import com.zaltatro.android.mv.comment.entity.CommentListResult;
import com.zaltatro.android.mv.comment.entity.MVComment;

import java.util.List;

/**
 * Loads one page of an MV's comments from the comment service, under the MV comment module and the
 * MV's hash, and turns the service's entities into the MV page's comments. Blocking.
 */
public class CommentListRequest extends BaseCommentListRequest {
    /** The module of the MV comment list, as the MV page loads, likes and reports its comments under. */
    private static final String MV_COMMENT_MODULE = "db3664c219a6e350b00ab08d7f723a79";

    private final String mvHash;
    private final String sourceTag;
    private final int pageIndex;
    private final int size;

    public CommentListRequest(String mvHash, String sourceTag, int pageIndex, int size) {
        this.mvHash = mvHash == null ? "" : mvHash;
        this.sourceTag = sourceTag == null ? "" : sourceTag;
        this.pageIndex = pageIndex;
        this.size = size;
    }

    @Override
    protected String getHash() {
        return mvHash;
    }

    @Override
    protected String getModule() {
        return MV_COMMENT_MODULE;
    }

    /** Fills result from the service's answer and returns it; a failed request leaves it unsuccessful. */
    public CommentListResult execute(CommentListResult result) {
        setReturnServer(sourceTag);
        // the service counts pages from 1, the presenter from 0
        CommentListResponse response = loadPageByHash(mvHash, pageIndex + 1, size);
        CommentResult answer = response == null ? null : response.getResult();
        if (answer == null) {
            return result;
        }
        result.status = answer.status;
        result.errorMessage = answer.message == null ? "" : answer.message;
        result.commentCount = answer.commentsCount;
        result.cursor = answer.childrenId == null ? "" : answer.childrenId;
        addAll(answer.hotComments, result.hotComments);
        addAll(answer.list, result.latestComments);
        return result;
    }

    private static void addAll(List<CommentEntity> from, List<MVComment> to) {
        if (from == null) {
            return;
        }
        for (CommentEntity entity : from) {
            if (entity != null) {
                to.add(toMvComment(entity));
            }
        }
    }

    static MVComment toMvComment(CommentEntity entity) {
        MVComment comment = new MVComment();
        comment.id = entity.id;
        comment.userId = entity.userId;
        comment.userName = entity.userName;
        comment.userPic = entity.userPic;
        comment.content = entity.content;
        comment.addTime = entity.addTime;
        comment.replyUserName = entity.replyUserName;
        comment.replyContent = entity.replyContent;
        comment.isReply = entity.replyUserName != null && !entity.replyUserName.isEmpty();
        if (comment.isReply) {
            comment.replyText = MVComment.buildReplyText(entity.replyUserName, entity.replyContent);
        }
        comment.like = new MVComment.Like();
        comment.like.count = entity.likeCount;
        comment.like.liked = entity.likeStatus == 1;
        comment.vipType = entity.vipType;
        comment.yearVipType = entity.yearVipType;
        comment.musicPackType = entity.musicPackType;
        return comment;
    }
}
