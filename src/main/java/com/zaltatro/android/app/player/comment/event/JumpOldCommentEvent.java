package com.zaltatro.android.app.player.comment.event;

/**
 * Asks the comment page to open a comment list: the list's address (api) and title. Without an
 * address the page turns to its most-liked tab instead.
 */
public class JumpOldCommentEvent {
    public final String api;
    public final String title;

    public JumpOldCommentEvent(String api, String title) {
        this.api = api;
        this.title = title;
    }
}
