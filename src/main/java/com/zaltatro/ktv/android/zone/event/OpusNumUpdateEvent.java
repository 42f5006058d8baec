package com.zaltatro.ktv.android.zone.event;

/**
 * A player's opus count changed (after a deletion the count is fetched again): the player, the
 * kind of change (0 when the count was refetched), the new count and the name shown with it.
 */
public class OpusNumUpdateEvent {

    public final long playerId;
    public final int type;
    public final int opusNum;
    public final String opusName;

    public OpusNumUpdateEvent(long playerId, int type, int opusNum, String opusName) {
        this.playerId = playerId;
        this.type = type;
        this.opusNum = opusNum;
        this.opusName = opusName;
    }
}
