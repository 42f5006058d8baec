package com.zaltatro.android.app.player.domain.fx.entity;

/**
 * A singer's live room as the live service tells it: the room, the host's user id, whether a show
 * is on now (status 1), its audience and its cover.
 */
public class FxLiveInfo {
    public String roomId;
    public String userId;
    public int status;
    /** How many people watch the show now. */
    public int viewerCount;
    public String coverUrl;

    public boolean isLiving() {
        return status == 1;
    }
}
