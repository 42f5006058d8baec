package com.zaltatro.android.app.player.comment;

/**
 * A page that holds comment lists as child fragments: each child tells it when its list is ready
 * or has changed.
 */
public interface CommentListCallback {
    void onChildListChanged(CommentListBaseFragment fragment);
}
