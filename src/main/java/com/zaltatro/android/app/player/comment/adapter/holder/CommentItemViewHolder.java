package com.zaltatro.android.app.player.comment.adapter.holder;

import android.view.LayoutInflater;
import android.view.View;

import com.zaltatro.android.app.common.comment.helper.CommentFollowManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;

/** A plain comment row of the song comment list: writer, time, text, likes and reply. */
public class CommentItemViewHolder extends BaseCommentProcessor {

    public CommentItemViewHolder(CommentFollowManager followManager, DelegateFragment fragment) {
        super(followManager, fragment);
    }

    @Override
    protected View createView(LayoutInflater layoutInflater) {
        return layoutInflater.inflate(R.layout.comment_row, null);
    }
}
