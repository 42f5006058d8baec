package com.zaltatro.android.app.player.shortvideo.contract;

/** What a page that hosts the player's short videos offers to the parts that drive it. */
public interface SvPlayerHost {

    /** Syncs the videos to the song's playing position (after the user dragged the seek bar). */
    interface SvRefreshListener {
        void refreshSvDataByTime();
    }
}
