package com.zaltatro.android.app.player.comment.adapter.holder;

import com.zaltatro.android.app.common.comment.helper.CommentFollowManager;
import com.zaltatro.android.common.delegate.DelegateFragment;

/** The comment row of view type 8 in the song comment list; it shows as a plain comment row. */
public class CommentVariantViewHolder extends CommentItemViewHolder {

    public CommentVariantViewHolder(CommentFollowManager followManager, DelegateFragment fragment) {
        super(followManager, fragment);
    }
}
