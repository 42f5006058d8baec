package com.zaltatro.android.app.player.comment.adapter.holder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.helper.CommentFollowManager;
import com.zaltatro.android.app.common.comment.helper.CommentUtils;
import com.zaltatro.android.app.player.comment.CommentCallbacks;
import com.zaltatro.android.app.player.comment.CommentFragment;
import com.zaltatro.android.common.adapter.CommentListCallback;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.denpant.callback.CommentAdCallback;

/**
 * Builds and binds one row of a comment list. A subclass inflates the row (createView) and may
 * extend its holder (initHolder) and its binding (bindData); inflate() builds the row with this
 * processor as its tag, and bind() fills it with a comment: the writer's avatar and name, the
 * time, the text, the like count and, for song comments, the play icon.
 */
public abstract class BaseCommentProcessor {
    protected final CommentFollowManager followManager;
    protected final DelegateFragment fragment;
    protected CommentViewHolder holder;
    /** The comment the row shows now. */
    protected CommentEntity entity;
    protected CommentFragment commentFragment;
    protected CommentCallbacks commentCallbacks;
    protected CommentUtils mediaHelper;
    protected CommentUtils starTagBuilder;
    protected CommentListCallback callback;
    protected CommentAdCallback adCallback;
    protected boolean showPlayIcon = true;
    /** Whether the row's text may be selected and copied; an ad's row may not. */
    protected boolean selectable = true;

    public BaseCommentProcessor(CommentFollowManager followManager, DelegateFragment fragment) {
        this.followManager = followManager;
        this.fragment = fragment;
    }

    /** The row's view, not yet bound. */
    protected abstract View createView(LayoutInflater layoutInflater);

    protected CommentViewHolder createViewHolder(View convertView) {
        return initHolder(convertView);
    }

    /** The views of the row that bindData fills. */
    protected SongCommentViewHolder initHolder(View convertView) {
        return new SongCommentViewHolder(convertView);
    }

    /** Builds the row: its view, with its holder made and this processor set as its tag. */
    public View inflate(LayoutInflater layoutInflater) {
        View view = createView(layoutInflater);
        holder = createViewHolder(view);
        view.setTag(this);
        return view;
    }

    /** Fills the row with the comment at the position. */
    public void bind(CommentEntity entity, int position) {
        bindData(entity, position);
    }

    protected void bindData(CommentEntity entity, int position) {
        this.entity = entity;
        if (holder == null || entity == null) {
            return;
        }
        CommentViewHolder.ItemHolder item = holder.itemHolder;
        if (item.nameView != null) {
            item.nameView.setText(entity.userName == null ? "" : entity.userName);
        }
        if (item.timeView != null) {
            item.timeView.setVisibility(View.VISIBLE);
            item.timeView.setText(entity.addTime == null ? "" : entity.addTime);
        }
        if (item.contentView != null) {
            String content = entity.getContentStr();
            item.contentView.setText(content == null ? "" : content);
            // a long press on the text selects and copies it, except on a row that may not be selected
            item.contentView.setLongClickable(selectable);
        }
        if (item.likeView != null) {
            int likes = entity.likeInfo == null ? 0 : entity.likeInfo.likeCount;
            item.likeView.setText(likes > 0 ? String.valueOf(likes) : "");
        }
        if (item.playIconView != null) {
            item.playIconView.setVisibility(showPlayIcon ? View.VISIBLE : View.GONE);
        }
        if (item.avatarView != null && fragment != null && !TextUtils.isEmpty(entity.userPic)) {
            Glide.with(fragment).load(entity.userPic).into(item.avatarView);
        } else if (item.avatarView != null && fragment != null) {
            Glide.clear(item.avatarView);
        }
    }

    /** The page hosting the rows, when it is a song comment page. */
    protected void bindCommentFragment(CommentFragment commentFragment) {
        this.commentFragment = commentFragment;
    }

    /** The page the rows hand a tapped comment to. */
    protected void bindCallbacks(CommentCallbacks callbacks) {
        this.commentCallbacks = callbacks;
    }

    public BaseCommentProcessor setCommentCallbacks(CommentCallbacks callbacks) {
        bindCallbacks(callbacks);
        return this;
    }

    /** The page that listens to the rows' comments: the same as its callbacks. */
    public BaseCommentProcessor setCommentListener(CommentCallbacks listener) {
        return setCommentCallbacks(listener);
    }

    public BaseCommentProcessor setMediaHelper(CommentUtils mediaHelper) {
        this.mediaHelper = mediaHelper;
        return this;
    }

    public BaseCommentProcessor setStarTagBuilder(CommentUtils starTagBuilder) {
        this.starTagBuilder = starTagBuilder;
        return this;
    }

    public BaseCommentProcessor setCallback(CommentListCallback callback) {
        this.callback = callback;
        return this;
    }

    public BaseCommentProcessor setAdCallback(CommentAdCallback adCallback) {
        this.adCallback = adCallback;
        return this;
    }

    /** Whether song comments show the play icon beside the writer. */
    public BaseCommentProcessor setShowPlayIcon(boolean showPlayIcon) {
        this.showPlayIcon = showPlayIcon;
        return this;
    }

    /** Whether the row's text may be selected and copied (false for an ad's row). */
    public BaseCommentProcessor setSelectable(boolean selectable) {
        this.selectable = selectable;
        return this;
    }

    public boolean isSelectable() {
        return selectable;
    }

    /** The list lets the row go: what it holds on to is let go. */
    public void release() {
        onRelease();
    }

    protected void onRelease() {
    }
}
