package com.zaltatro.android.app.player.comment.event;

/** Asks every open comment list page to close. */
public class CommentCloseEvent {
}
