package com.zaltatro.android.musiccircle.widget;

import android.view.View;

import com.zaltatro.android.app.common.comment.helper.CommentTextEvents;
import com.zaltatro.android.app.common.comment.widget.CommentExpandableTextView;

/**
 * No-op listener. Pass it where a text event listener is required but no event needs handling.
 */
public class EmptyCommentTextListener implements CommentExpandableTextView.OnTextEventListener {
    @Override
    public void onTextLongClick(View v) {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onSpanEvent(CommentTextEvents.CommentSpanEvent event) {

    }

    @Override
    public void onCollapseClick() {

    }

    @Override
    public void onExpandClick() {

    }


    @Override
    public void onTextClick(View v, String text) {

    }
}
