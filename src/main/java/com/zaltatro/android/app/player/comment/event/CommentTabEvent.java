package com.zaltatro.android.app.player.comment.event;

/** The comment list asks its tab page to refresh the tab titles (counts). */
public class CommentTabEvent {
}
