package com.zaltatro.android.app.common.comment.event;

/**
 * The state of a comment page's data changed; status 2 asks the pages that show the data to take
 * it again.
 */
public class CommentStatusEvent {
    private final int status;

    public CommentStatusEvent(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
