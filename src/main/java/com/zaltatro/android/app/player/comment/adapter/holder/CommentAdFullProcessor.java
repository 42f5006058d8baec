/*
 * Ad comment processor variant that inflates layout a0_ and gives the base class
 * CommentAdBaseProcessorC a new AdActionListenerImpl built from the fragment to receive ad clicks
 * and exposures.
 */
package com.zaltatro.android.app.player.comment.adapter.holder;

import android.view.LayoutInflater;
import android.view.View;

import com.zaltatro.android.app.common.comment.helper.CommentFollowManager;
import com.zaltatro.android.app.player.comment.adapter.holder.SongCommentAdProcessor.AdActionListener;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;

public class CommentAdFullProcessor extends CommentAdBaseProcessorC {

    public CommentAdFullProcessor(CommentFollowManager followManager, DelegateFragment fragment) {
        super(followManager, fragment);
    }

    @Override
    protected View createView(LayoutInflater layoutInflater) {
        // A null root means the layout's own root layout params are not applied until the list
        // attaches the view.
        return layoutInflater.inflate(R.layout.a0_, null);
    }

    @Override
    protected AdActionListener createActionListener() {
        return new AdActionListenerImpl(fragment);
    }
}
