package com.zaltatro.android.app.common.comment.event;

/** The comments shown changed elsewhere: the lists showing them redraw. */
public class CommentUpdateEvent {
}
