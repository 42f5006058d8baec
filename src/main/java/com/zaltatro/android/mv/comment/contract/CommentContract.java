package com.zaltatro.android.mv.comment.contract;

import com.zaltatro.android.mv.comment.entity.MVComment;

/** The presenter of the MV page's comments: it loads them by the MV's hash and acts on one. */
public interface CommentContract {
    void attachView(CommentView view);

    /** Switches to another MV; false when the hash is empty or the same as now. */
    boolean updateSource(String hash, String sourceTag);

    void setHash(String hash);

    void loadComments();

    void reload();

    void loadNextPage();

    void replyComment(MVComment comment);

    void sendComment(MVComment comment, String text);

    void deleteComment(MVComment comment);

    void copyComment(MVComment comment);

    void likeComment(MVComment comment);

    void reportComment(MVComment comment);

    void openUserInfo(MVComment comment);

    void destroy();

    /** The cursor of the page loaded last, sent with a report. */
    String getPageCursor();
}
