package com.zaltatro.android.app.player.event;

/** The user's follow relation to an author changed: the author and the new follow status. */
public class AuthorStateEvent {
    public final int authorId;
    public final int state;

    public AuthorStateEvent(int authorId, int state) {
        this.authorId = authorId;
        this.state = state;
    }
}
