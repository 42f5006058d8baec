package com.zaltatro.android.app.player.comment;

/**
 * A page that shows song comment rows itself; the rows' processors keep it (bindCommentFragment)
 * when the page they are built for is one.
 */
public interface CommentFragment {
}
