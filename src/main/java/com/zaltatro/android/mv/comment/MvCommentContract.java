package com.zaltatro.android.mv.comment;

import com.zaltatro.android.mv.comment.entity.MVComment;

import java.util.List;

/** The comment side of the MV page, as the page's comment panel is driven. */
public interface MvCommentContract {

    /** The comment panel of the MV page: its list, its loading and failure states and its count. */
    interface CommentView {
        void initCommentPanel();

        boolean hasCommentView();

        boolean isCommentVisible();

        void reloadComments2();

        void showCommentEmpty();

        void hideCommentLoading();

        void refreshCommentList();

        void showCommentFailure(String message, boolean showErrorPage);

        void setCommentCount(int count);

        void showCommentLoading();

        void showComments(List<MVComment> hotComments, List<MVComment> comments);

        void showCommentToast(String message);

        void addCommentDelayed(MVComment comment);

        void insertComment(MVComment comment);

        void onCommentPosted(MVComment comment, boolean success);

        void updateComment(MVComment comment);

        void onCommentReply(MVComment comment, String content);

        boolean isCommentTabSelected();
    }
}
