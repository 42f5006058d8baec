package com.zaltatro.android.mymusic.playlist.contract;

/** What the rows of a playlist page's songs need from the page. */
public interface SongItemCallback {

    /** Keeps which playlist the rows belong to. */
    interface Helper {
        void setPlaylistId(int playlistId);
    }
}
