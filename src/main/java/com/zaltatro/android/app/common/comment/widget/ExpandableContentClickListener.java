package com.zaltatro.android.app.common.comment.widget;

import android.view.View;

import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.helper.CommentTextEvents;
import com.zaltatro.android.app.common.comment.helper.CommentUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;

/**
 * The taps on a feed item's folding text: a web address or a link in it opens over the page; the
 * expanding, folding and plain taps are the row's own, which subclasses add (the entity remembers
 * whether its text is expanded).
 */
public class ExpandableContentClickListener implements CommentExpandableTextView.OnContentClickListener {
    protected final DelegateFragment fragment;
    protected final CommentEntity entity;

    public ExpandableContentClickListener(DelegateFragment fragment, CommentEntity entity) {
        this.fragment = fragment;
        this.entity = entity;
    }

    @Override
    public void onExpand() {
        if (entity != null) {
            entity.isExpand = true;
        }
    }

    @Override
    public void onCollapse() {
        if (entity != null) {
            entity.isExpand = false;
        }
    }

    @Override
    public void onLinkClick(View view, String htmlLink) {
        CommentUtils.openWebPage(fragment, htmlLink);
    }

    @Override
    public void onSpanClick(CommentTextEvents.CommentSpanEvent spanEvent) {
        if (spanEvent != null && spanEvent.getLink() != null) {
            CommentUtils.openWebPage(fragment, spanEvent.getLink().toString());
        }
    }
}
