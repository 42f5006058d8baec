package com.zaltatro.android.app.player.domain.func.event;

/**
 * A change of the playback state that the player page follows: action says which (6 the MV mode,
 * payload a Boolean), payload the value that goes with it and flag a switch some actions carry.
 */
public class PlaybackStateCommand {
    public final int action;
    public final Object payload;
    public final boolean flag;

    public PlaybackStateCommand(int action, Object payload, boolean flag) {
        this.action = action;
        this.payload = payload;
        this.flag = flag;
    }
}
