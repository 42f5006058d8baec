package com.zaltatro.android.app.player.event;

/** Carries the label the player's speed button shows for the playing speed. */
public class PlayerSpeedTextEvent {
    private final String text;

    public PlayerSpeedTextEvent(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
