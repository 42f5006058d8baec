package com.zaltatro.android.app.common.comment.event;

/** The first page of comments came back empty. */
public class CommentEmptyEvent {
}
