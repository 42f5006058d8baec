/*
 * Adapts CommentsFragment for lists that may be hosted inside an AbsCommentTabMainFragment,
 * treating that parent as music-zone mode. A subclass can return a non-empty getHeaderTitle, which
 * is written into the title TextView both when the view is created and when the list is ready. A
 * parent implementing CommentListCallback is told about this child on both onListReady and
 * registerWithParent.
 */
package com.zaltatro.android.app.player.comment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.app.common.comment.BaseCommentPresenter;
import com.zaltatro.android.app.common.comment.CommentsFragment;
import com.zaltatro.android.remix.R;

public class CommentListBaseFragment extends CommentsFragment {

    @Override
    public boolean isMusicZoneMode() {
        // True only for a child of an AbsCommentTabMainFragment; a fragment without a parent
        // returns false.
        return getParentFragment() != null && getParentFragment() instanceof AbsCommentTabMainFragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String headerTitle = getHeaderTitle();
        if (!TextUtils.isEmpty(headerTitle)) {
            View commentTitle = findViewById(R.id.dhz);
            if (commentTitle != null && commentTitle instanceof TextView) {
                ((TextView) commentTitle).setText(headerTitle);
            }
        }
    }

    @Override
    protected void setupHeader() {
        super.setupHeader();
        if (isMusicZoneMode()) {
            // In music-zone mode the empty and loading views are hidden right after the header is
            // set up.
            onLoadEmpty();
        }
    }

    @Override
    protected void onListReady() {
        super.onListReady();
        String headerTitle = getHeaderTitle();
        if (!TextUtils.isEmpty(headerTitle)) {
            View commentTitle = findViewById(R.id.dhz);
            if (commentTitle != null && commentTitle instanceof TextView) {
                ((TextView) commentTitle).setText(headerTitle);
            }
        }
        // The parent is notified each time the list becomes ready, not only at registration.
        if (getParentFragment() instanceof CommentListCallback){
            ((CommentListCallback)getParentFragment()).onChildListChanged(this);
        }
    }

    @Override
    public void registerWithParent() {
        super.registerWithParent();
        if (getParentFragment() instanceof CommentListCallback){
            ((CommentListCallback)getParentFragment()).onChildListChanged(this);
        }
    }

    @Override
    protected void onLoadEmpty() {
        View emptyView = findViewById(R.id.gyu);
        if (emptyView != null){
            emptyView.setVisibility(View.GONE);
        }
        View loadingView = findViewById(R.id.a90);
        if (loadingView != null){
            loadingView.setVisibility(View.GONE);
        }
    }

    protected void onBeforeLoad() {

    }

    @Override
    protected BaseCommentPresenter createCommentAdapter(CommentsFragment commentsFragment, String id, String mixId, String ktvOpusId) {
        return null;
    }

    /**
     * Default null, so the title view is left unchanged unless a subclass overrides this.
     */
    protected String getHeaderTitle(){
        return null;
    }
}
