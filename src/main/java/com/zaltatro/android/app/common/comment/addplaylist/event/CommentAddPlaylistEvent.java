package com.zaltatro.android.app.common.comment.addplaylist.event;

/** The first page of comments loaded: the add-a-playlist entry brings itself up to date. */
public class CommentAddPlaylistEvent {
}
