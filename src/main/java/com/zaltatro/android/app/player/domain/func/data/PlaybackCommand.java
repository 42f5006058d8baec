package com.zaltatro.android.app.player.domain.func.data;

/** A playback command from the player page's controls: action says which. */
public class PlaybackCommand {
    public final int action;

    public PlaybackCommand(short action) {
        this.action = action;
    }
}
