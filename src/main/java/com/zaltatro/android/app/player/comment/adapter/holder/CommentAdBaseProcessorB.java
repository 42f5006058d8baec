package com.zaltatro.android.app.player.comment.adapter.holder;

import com.zaltatro.android.app.common.comment.helper.CommentFollowManager;
import com.zaltatro.android.common.delegate.DelegateFragment;

/**
 * The base of one comment ad row style (the subclass inflates its layout): the row is an ad row
 * whose clicks and exposure go to the listener the subclass creates.
 */
public abstract class CommentAdBaseProcessorB extends SongCommentAdProcessor {

    public CommentAdBaseProcessorB(CommentFollowManager followManager, DelegateFragment fragment) {
        super(followManager, fragment);
        setListener(createActionListener());
    }

    protected abstract AdActionListener createActionListener();
}
