package com.zaltatro.android.mv.comment.contract;

import com.zaltatro.android.mv.comment.entity.MVComment;

import java.util.List;

/** The comment panel of the MV page, as its presenter drives it. */
public interface CommentView {
    boolean isShowing();

    boolean isActive();

    void show();

    void reset();

    void showLoading();

    void hideLoading();

    void showEmpty();

    void showOffline();

    void showError(String message, boolean showErrorPage);

    void showComments(List<MVComment> hotComments, List<MVComment> latestComments);

    void showCommentCount(int count);

    void showNoMore(int count);

    void finishLoadMore();

    void showToast(String message);

    void showReplyInput(MVComment comment);

    void hideInput();

    void showSending();

    void hideSending();

    void addComment(MVComment comment, boolean showComment);

    void removeComment(MVComment comment);

    void updateComment(MVComment comment);

    void showReportDialog(MVComment comment, String pageCursor);
}
