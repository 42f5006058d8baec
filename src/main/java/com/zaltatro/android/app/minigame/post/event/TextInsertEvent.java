package com.zaltatro.android.app.minigame.post.event;

/**
 * Asks the post editor to insert text at its cursor.
 */
public class TextInsertEvent {

    public final String text;

    public TextInsertEvent(String text) {
        this.text = text;
    }
}
