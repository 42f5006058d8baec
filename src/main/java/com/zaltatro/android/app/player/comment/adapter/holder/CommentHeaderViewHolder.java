package com.zaltatro.android.app.player.comment.adapter.holder;

import com.zaltatro.android.app.common.comment.helper.CommentFollowManager;
import com.zaltatro.android.common.delegate.DelegateFragment;

/** The comment row of view type 7 in the song comment list; it shows as a plain comment row. */
public class CommentHeaderViewHolder extends CommentItemViewHolder {

    public CommentHeaderViewHolder(CommentFollowManager followManager, DelegateFragment fragment) {
        super(followManager, fragment);
    }
}
