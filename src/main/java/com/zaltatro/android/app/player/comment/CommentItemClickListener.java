package com.zaltatro.android.app.player.comment;

import android.view.View;

import com.zaltatro.android.app.common.comment.entity.CommentEntity;

/**
 * The taps on the parts of a comment row that its page handles: the follow button, a long press,
 * the avatar, the name, the text, the reply count, the more button, oppose, like and a link.
 */
public interface CommentItemClickListener {
    void onFollowViewClick(View view, CommentEntity entity);

    void onItemLongClick(View view, int position, CommentEntity entity);

    void onAvatarClick(CommentEntity entity);

    void onNameClick(CommentEntity entity);

    void onContentClick(CommentEntity entity);

    void onReplyCountClick(CommentEntity entity);

    void onMoreClick(View view, CommentEntity entity, int position);

    void onOpposeViewClick(View view, CommentEntity entity);

    void onLikeViewClick(View view, CommentEntity entity);

    void onLinkClick(CommentEntity entity);
}
