package com.zaltatro.android.app.player.event;

/** Posted when the player's speed button is tapped; from names the button that was tapped. */
public class PlayerSpeedClickEvent {
    private final String from;

    public PlayerSpeedClickEvent(String from) {
        this.from = from;
    }

    public String getFrom() {
        return from;
    }
}
