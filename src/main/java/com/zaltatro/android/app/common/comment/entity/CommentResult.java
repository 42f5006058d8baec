package com.zaltatro.android.app.common.comment.entity;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * What a comment request answered: status (1 = success) and error, the counts and page, and the comments it
 * brought (list, replies, hot, pinned ...). Posting requests fill the ids of the new comment (addId,
 * resultHash, targetId) and the contribution it earned.
 */
public class CommentResult {
    public int status;
    public int errCode;
    public int errorCode;
    public String errorMessage;
    public String message;
    public String msg;
    public int msgtype;
    public String code;
    public String extra;

    // counts and paging
    public String count;
    public String total;
    public String totalCount;
    public int commentsCount;
    public String commentsNum;
    public int currentPage;
    public int page;
    public int firstShowNum;
    public int viewCount;
    public int showcount;
    public int is_show_rcmd;
    public boolean hasRcmd;
    public int encounter;
    public int isLike;
    public int state;
    public int topStatus;
    public int resultType;
    public int opusType;
    public int showOpposeButton;

    // the comments
    public ArrayList<CommentEntity> list;
    public ArrayList<CommentEntity> replies;
    public ArrayList<CommentEntity> commentList;
    public ArrayList<CommentEntity> comments;
    public ArrayList<CommentEntity> entities;
    public ArrayList<CommentEntity> hotCommentList;
    public ArrayList<CommentEntity> hotComments;
    public ArrayList<CommentEntity> newComments;
    public ArrayList<CommentEntity> moreList;
    public ArrayList<CommentEntity> extraComments;
    public ArrayList<CommentEntity> pinnedList;
    public CommentEntity pinnedEntity;
    public String pinnedId;
    public CommentEntity entity;
    public Object data;
    public Object extraInfo;

    // ids and texts
    public String addId;
    public String commentId;
    public String childrenId;
    public String resultHash;
    public String resultId;
    public String targetId;
    public String returnserver;
    public String source;
    public String sourceCode;
    public String listTag;
    public String requestTopTag;
    public CommentTopLabelTagEntity tag;
    /** The ad above the comments; ad services are not rebuilt, so it holds none. */
    public CommentTopAd topad;
    public String title;
    public String cover;
    public String tipText;
    public String defaultContent;
    public String headerText;
    public String headerSubText;
    public String recommentTitle;
    public String rcmdExtra;
    public String weightListTopLabel;
    public String weightListFullLabel;
    public String weightListFullApi;
    public CmtContributeBean contribute;
    /** A notice to show once the comment is sent (msgtype 3). */
    public CommentShowConfig showconfig;
    public String contributeTag;
    public String contributionVal;

    private boolean refreshed;
    private boolean recommend;
    private boolean vipOnly;
    private boolean hotList;
    private int loadMoreState;

    public boolean isSuccess() {
        return status == 1;
    }

    /** A sent comment earned something (a contribution), which the page's task tip may announce. */
    public boolean hasTaskReward() {
        return contribute != null || !TextUtils.isEmpty(contributionVal);
    }

    public String getMessage() {
        return TextUtils.isEmpty(message) ? msg : message;
    }

    /** A failure shows its message as a toast when the server gave one. */
    public boolean needToast() {
        return !isSuccess() && !TextUtils.isEmpty(getMessage());
    }

    /**
     * Hands the answer of an action (a like, a praise) to the user; call it on the main thread. A
     * failure the server explained shows its message as a toast.
     */
    public void dispatch() {
        if (needToast()) {
            com.zaltatro.common.utils.ToastUtils.show(com.zaltatro.common.app.KGCommonApplication.getContext(), getMessage());
        }
    }

    /** A sent comment is added to the list once the server took it. */
    public boolean shouldShowComment() {
        return isSuccess();
    }

    /** The server's word on a sent comment is shown whenever it gave one. */
    public boolean shouldShowMessage() {
        return !TextUtils.isEmpty(message);
    }

    public boolean hasCommentItems() {
        return list != null && !list.isEmpty();
    }

    public boolean hasNormal() {
        return hasCommentItems();
    }

    public boolean hasPinned() {
        return pinnedList != null && !pinnedList.isEmpty();
    }

    /** Pages are asked for until one comes back empty. */
    public boolean hasMore() {
        return hasCommentItems();
    }

    public boolean isEmptyResult() {
        return isSuccess() && !hasCommentItems() && !hasPinned()
                && (hotCommentList == null || hotCommentList.isEmpty());
    }

    public boolean isRefreshed() {
        return refreshed;
    }

    public void setRefreshed(boolean refreshed) {
        this.refreshed = refreshed;
    }

    public boolean isRecommend() {
        return recommend;
    }

    public boolean isVipOnly() {
        return vipOnly;
    }

    public boolean isHotList() {
        return hotList;
    }

    public int getLoadMoreState() {
        return loadMoreState;
    }
}
