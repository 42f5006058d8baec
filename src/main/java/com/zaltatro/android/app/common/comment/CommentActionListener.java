package com.zaltatro.android.app.common.comment;

import android.view.View;

import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.VideoBean;

/**
 * What the rows of a comment list ask of their page: the taps on a comment's parts (user, name,
 * like, oppose, reply, share, report, recommend, down, link, content, video), and a tap that the
 * page may take first (onInterceptClick: true when the page used it, e.g. to close the input).
 */
public interface CommentActionListener {
    void onDownClick(CommentEntity entity);

    void onRecommendClick(CommentEntity entity);

    void onDetailLinkClick(CommentEntity entity);

    void onUserClick(CommentEntity entity);

    void onUserNameClick(CommentEntity entity);

    void onLikeClick(CommentEntity entity, View view);

    void onOpposeClick(CommentEntity entity, View view);

    void onReportClick(CommentEntity entity);

    void onReplyClick(CommentEntity entity);

    boolean onInterceptClick();

    void onContentClick(CommentEntity entity);

    void onShareClick(CommentEntity entity);

    void onVideoClick(CommentEntity entity, VideoBean info, View layout, int position);

    /** The long-press menu of a comment came up over the row. */
    default void onMenuShown(CommentEntity entity) {
    }
}
