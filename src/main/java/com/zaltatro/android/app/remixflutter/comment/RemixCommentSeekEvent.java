package com.zaltatro.android.app.remixflutter.comment;

/** Posted when a comment is tapped: play the song it belongs to from the second it was left at. */
public class RemixCommentSeekEvent {
    public final long mixId;
    public final int seconds;

    public RemixCommentSeekEvent(long mixId, int seconds) {
        this.mixId = mixId;
        this.seconds = seconds;
    }
}
