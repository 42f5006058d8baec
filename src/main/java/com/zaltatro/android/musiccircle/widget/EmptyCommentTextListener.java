/*
 * Implements every callback of the comment text view's content-click listener with an empty body,
 * for use where clicks, long clicks, span and link taps, and expand or shrink events should all be
 * ignored.
 */
package com.zaltatro.android.musiccircle.widget;

import android.view.View;

import com.zaltatro.android.app.common.comment.helper.CommentTextEvents;
import com.zaltatro.android.app.common.comment.widget.CommentExpandableTextView;

public class EmptyCommentTextListener implements CommentExpandableTextView.OnContentClickListener {
    @Override
    public void onContentLongClick(View v) {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onSpanClick(CommentTextEvents.CommentSpanEvent event) {

    }

    @Override
    public void onShrink() {

    }

    @Override
    public void onExpand() {

    }


    @Override
    public void onLinkClick(View v, String text) {

    }
}
