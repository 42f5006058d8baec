package com.zaltatro.android.app.player.event;

/**
 * Tells the player page's parts that the lyric display changed: status says to what (1 and 4 the
 * two lyric modes, 2, 3 and 5 other page states), extra the value that goes with it.
 */
public class ChangeStatusEvent {
    public final int status;
    public final int extra;

    public ChangeStatusEvent(int status) {
        this(status, 0);
    }

    public ChangeStatusEvent(int status, int extra) {
        this.status = status;
        this.extra = extra;
    }
}
