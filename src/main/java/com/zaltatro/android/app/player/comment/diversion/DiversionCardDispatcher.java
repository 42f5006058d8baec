/*
 * Picks one concrete card for a diversion type string and forwards each CommentViewCallback call
 * to it. The constructor maps the type to a mode number, then maps the mode to a card built with
 * the same fragment. The three callback methods check the delegate for null before forwarding.
 */
package com.zaltatro.android.app.player.comment.diversion;

import android.view.View;

import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.common.delegate.DelegateFragment;

public class DiversionCardDispatcher implements CommentViewCallback {
    private DelegateFragment fragment;
    private CommentViewCallback delegate;

    public DiversionCardDispatcher(DelegateFragment fragment, String type) {
        this.fragment = fragment;
        // Stays -1 for any type not listed, which leaves delegate null. A null type makes the
        // String switch throw NullPointerException.
        int mode = -1;
        switch (type) {
            case "quora":
                mode = 0;
                break;
            case "video":
                mode = 1;
                break;
            case "article":
                mode = 2;
                break;
            case "subject":
                mode = 3;
                break;
            case "attention":
                mode = 4;
                break;
        }

        // Mode -1 matches no case, so an unknown type gives a dispatcher that inflates nothing and
        // ignores binds.
        switch (mode) {
            case 0:
                delegate = new QuoraCard(this.fragment);
                break;
            case 1:
                delegate = new VideoCard(this.fragment);
                break;
            case 2:
                delegate = new ArticleCard(this.fragment);
                break;
            case 3:
                delegate = new SubjectCard(this.fragment);
                break;
            case 4:
                delegate = new AttentionCard(this.fragment);
                break;
        }
    }

    @Override
    public View getItemView() {
        if (delegate != null) {
            return delegate.getItemView();
        }
        // Returned for an unknown type, since no card was chosen.
        return null;
    }

    @Override
    public void bindItem(View view, CommentEntity comment) {
        if (delegate != null) {
            delegate.bindItem(view, comment);
        }
    }

    @Override
    public void refreshState() {
        if (delegate != null) {
            delegate.refreshState();
        }
    }
}
