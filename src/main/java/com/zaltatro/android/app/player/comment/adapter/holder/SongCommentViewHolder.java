package com.zaltatro.android.app.player.comment.adapter.holder;

import android.view.View;

/** A comment row of the song comment list; an ad row also holds its ad views and its ad text. */
public class SongCommentViewHolder extends CommentViewHolder {
    public AdLayoutHolder adLayout;
    public AdTextHolder adTextHolder;

    public SongCommentViewHolder(View rootView) {
        super(rootView);
    }
}
