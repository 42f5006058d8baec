package com.zaltatro.android.mv.comment;

import android.view.MotionEvent;

/** The comment input bar of the MV page and what it asks of the page. */
public interface CommentInputBar {

    interface Callback {
        /** The user sent this text. */
        void onSendComment(String content);

        /** The user tapped the bar to write a comment. */
        void onRequestPostComment();

        /** A touch on the bar; true when the page consumed it (the user has to log in first). */
        boolean onCheckLoginBeforeComment(MotionEvent event);
    }
}
