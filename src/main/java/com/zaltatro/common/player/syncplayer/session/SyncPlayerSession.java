package com.zaltatro.common.player.syncplayer.session;

/** One synchronized-play session: its id and when it started (elapsed nanoseconds). */
public class SyncPlayerSession {
    public long sessionId;
    public long startTimeNs;
}
