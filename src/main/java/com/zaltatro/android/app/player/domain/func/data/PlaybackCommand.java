package com.zaltatro.android.app.player.domain.func.data;

/**
 * A playback command from the player page's controls: action says which, payload is the value
 * that goes with it (null when none) and flag a switch that some commands carry.
 */
public class PlaybackCommand {
    public final int action;
    public final Object payload;
    public final boolean flag;

    public PlaybackCommand(short action) {
        this(action, null, false);
    }

    public PlaybackCommand(short action, Object payload, boolean flag) {
        this.action = action;
        this.payload = payload;
        this.flag = flag;
    }
}
