package com.zaltatro.android.app.common.comment.event;

/** A comment was added, changed or removed: the lists of comments reload or redraw. */
public class CommentChangedEvent {
}
