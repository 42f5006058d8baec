package com.zaltatro.android.app.player.comment.event;

/** Asks the comment main page to reload its lists. */
public class CommentMainEvent {
}
