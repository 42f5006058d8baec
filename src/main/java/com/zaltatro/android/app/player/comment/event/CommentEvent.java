package com.zaltatro.android.app.player.comment.event;

/** Posted on the EventBus when the comments of the song playing changed; the player's recommend area drops its similar songs. */
public class CommentEvent {
}
