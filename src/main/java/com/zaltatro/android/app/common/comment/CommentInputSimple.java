/*
 * Reuses the opus comment panel unchanged except that both overridden hooks return false, turning
 * off the not-opus state and the extra content.
 */
package com.zaltatro.android.app.common.comment;

import android.app.Activity;
import android.view.ViewGroup;

import com.zaltatro.android.common.delegate.DelegateFragment;

public class CommentInputSimple extends KtvOpusCommentPanel {
    public CommentInputSimple(Activity activity, ViewGroup contentView, DelegateFragment fragment) {
        super(activity, contentView, fragment);
    }

    @Override
    protected boolean isNotOpusState() {
        return false;
    }

    @Override
    public boolean hasExtraContent() {
        return false;
    }
}
