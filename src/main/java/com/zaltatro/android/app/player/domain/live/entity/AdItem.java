package com.zaltatro.android.app.player.domain.live.entity;

/**
 * A singer's live room as the search results show it beside the singer: the room, the singer's
 * ids and name, and whether the singer is live now (live status 1).
 */
public class AdItem {
    public String roomId;
    public String kugouId;
    public String singerId;
    public String singerName;
    public int liveStatus;
    /** The song the singer sings live (its mix id), and the line shown under it. */
    public String songId;
    public String subtitle;
    /** The TopPop report of this entry, made when the search shows it. */
    public com.zaltatro.android.app.player.toppop.TopPopSongInfo topPopInfo;

    public boolean isLiving() {
        return liveStatus == 1;
    }
}
