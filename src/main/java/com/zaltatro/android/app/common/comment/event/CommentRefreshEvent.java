package com.zaltatro.android.app.common.comment.event;

/** The comments shown are out of date (a badge or a reply changed): the comment pages reload. */
public class CommentRefreshEvent {
}
