package com.zaltatro.android.mymusic.playlist.contract;

import com.zaltatro.android.common.delegate.DelegateFragment;

/** The song rows' helper of a playlist page: the page and the playlist its rows belong to. */
public class PlaylistSongHelper implements SongItemCallback.Helper {
    private final DelegateFragment page;
    private int playlistId;

    public PlaylistSongHelper(DelegateFragment page) {
        this.page = page;
    }

    @Override
    public void setPlaylistId(int playlistId) {
        this.playlistId = playlistId;
    }
}
