package com.zaltatro.android.app.player.comment;

import com.zaltatro.android.common.delegate.DelegateFragment;

import java.io.Serializable;

/**
 * Where a comment page goes when it is left: handed to the page as its "key_cmt_backable"
 * argument, e.g. back into the live room that opened it. Returns whether it went somewhere.
 */
public interface CommentBackable extends Serializable {
    boolean onBack(DelegateFragment fragment, boolean animate);
}
