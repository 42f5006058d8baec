package com.zaltatro.android.app.remixflutter.comment;

/** Posted when the player's comment panel opens or closes. */
public class CommentPanelEvent {

    public final boolean closed;

    public CommentPanelEvent(boolean closed) {
        this.closed = closed;
    }
}
