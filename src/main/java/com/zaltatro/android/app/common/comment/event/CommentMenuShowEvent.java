package com.zaltatro.android.app.common.comment.event;

/** A comment's menu opened. */
public class CommentMenuShowEvent {
}
