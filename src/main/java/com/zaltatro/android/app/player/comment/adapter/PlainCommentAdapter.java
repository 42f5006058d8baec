/*
 * Comment list adapter on CommentListAdapter2 that passes its constructor arguments straight
 * through and reports no position as selectable.
 */
package com.zaltatro.android.app.player.comment.adapter;

import android.widget.ListView;

import com.zaltatro.android.common.adapter.CommentListCallback;
import com.zaltatro.android.common.delegate.DelegateFragment;

public class PlainCommentAdapter extends CommentListAdapter2 {
    public PlainCommentAdapter(DelegateFragment fragment, ListView lv, CommentListCallback callback) {
        super(fragment, lv, callback);
    }

    @Override
    public boolean isSelectableType(int pos) {
        return false;
    }
}
