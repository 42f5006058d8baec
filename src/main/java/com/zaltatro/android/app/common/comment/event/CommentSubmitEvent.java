package com.zaltatro.android.app.common.comment.event;

/** A comment was sent from the input: the lists that show the user's posts refresh. */
public class CommentSubmitEvent {
}
