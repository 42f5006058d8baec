/*
 * Lazily creates one fan-badge presenter and one exposure tracker for a comment page and returns
 * the same objects on later calls, whatever arguments those calls pass. The three tracker getters
 * share the commentPage field, so the first one called decides which tracker class is used. The
 * page title is picked from the module: type-two modules get "歌单评论页", type-one modules get
 * "歌曲评论页", and any other module gets "歌单". release frees both objects so the next getter call
 * creates new ones.
 */
package com.zaltatro.android.app.common.comment.helper;

import android.text.TextUtils;

import com.zaltatro.android.app.player.comment.CommentExposureTracker;
import com.zaltatro.android.app.player.comment.FanBadgeExposureHandler;
import com.zaltatro.android.app.player.comment.FlaggedCommentExposureTracker;
import com.zaltatro.android.app.player.comment.SplitCommentExposureTracker;

public class CommentPageProvider {
    private FanBadgeExposureHandler commentPresenter;
    private CommentExposureTracker commentPage;
    private String sourceTitle = null;

    /**
     * Affects only a presenter created after this call, because an existing presenter is returned
     * unchanged.
     */
    public CommentPageProvider setSourceTitle(String sourceTitle) {

        this.sourceTitle = sourceTitle;
        return this;
    }

    public FanBadgeExposureHandler getCommentPresenter(String sourceIdStr, String commentModule) {
        if (commentPresenter == null) {
            // An empty or null sourceTitle falls back to the label for commentModule.
            commentPresenter = new FanBadgeExposureHandler(sourceIdStr, TextUtils.isEmpty(sourceTitle) ? CommentUtils.getModuleLabel(commentModule) : sourceTitle);
        }
        return commentPresenter;
    }

    public CommentExposureTracker getCommentPage(String module, String sourceIdStr, String stringExtra) {
        if (commentPage == null) {
            // The type-two check runs before the type-one check, so it wins if a module passes
            // both.
            String pageTitle = "歌单";
            if (CommentUtils.isTypeTwoModule(module)) {
                pageTitle = "歌单评论页";
            } else if (CommentUtils.isTypeOneModule(module)) {
                pageTitle = "歌曲评论页";
            }
            commentPage = new CommentExposureTracker(CommentUtils.getModuleLabel(module), sourceIdStr, pageTitle, stringExtra);
        }
        return commentPage;
    }

    public CommentExposureTracker getCommentPageWithMeta(String commentModule, String sourceIdStr, String canExpose, String param) {
        if (commentPage == null) {
            String pageTitle = "歌单";
            if (CommentUtils.isTypeTwoModule(commentModule)) {
                pageTitle = "歌单评论页";
            } else if (CommentUtils.isTypeOneModule(commentModule)) {
                pageTitle = "歌曲评论页";
            }
            // Only the first tracker getter called builds the tracker. Later calls return it,
            // whichever getter or class built it.
            commentPage = new SplitCommentExposureTracker(CommentUtils.getModuleLabel(commentModule), sourceIdStr, pageTitle, canExpose, param);
        }
        return commentPage;
    }

    public CommentExposureTracker getCommentPageWithFlag(String commentModule, boolean isFragmentVisible, String sourceIdStr) {
        if (commentPage == null) {
            String pageTitle = "歌单";
            if (CommentUtils.isTypeTwoModule(commentModule)) {
                pageTitle = "歌单评论页";
            } else if (CommentUtils.isTypeOneModule(commentModule)) {
                pageTitle = "歌曲评论页";
            }
            commentPage = new FlaggedCommentExposureTracker(CommentUtils.getModuleLabel(commentModule), isFragmentVisible, pageTitle, sourceIdStr);
        }
        return commentPage;
    }

    /**
     * Each object is released and then set to null, so calling release twice does nothing the
     * second time.
     */
    public void release() {
        if (commentPresenter != null) {
            commentPresenter.release();
            commentPresenter = null;
        }

        if (commentPage != null) {
            commentPage.release();
            commentPage = null;
        }
    }
}
