package com.zaltatro.android.app.common.comment.event;

/** A web page asked the comment pages for an action (its "action" code). */
public class CommentActionEvent {
    public final int action;

    public CommentActionEvent(int action) {
        this.action = action;
    }
}
