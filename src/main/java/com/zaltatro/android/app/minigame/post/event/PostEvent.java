package com.zaltatro.android.app.minigame.post.event;

/**
 * Asks the game-life page to open the post editor for the event with this id and title.
 */
public class PostEvent {

    public final String id;
    public final String title;

    public PostEvent(String id, String title) {
        this.id = id;
        this.title = title;
    }
}
