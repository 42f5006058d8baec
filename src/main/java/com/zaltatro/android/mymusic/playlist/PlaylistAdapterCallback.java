package com.zaltatro.android.mymusic.playlist;

/**
 * The list adapter that a playlist page hands out through getListAdapter(): it is told which kind
 * of playlists it lists and when they changed.
 */
public interface PlaylistAdapterCallback {
    void setPlaylistType(int playlistType);

    void onPlaylistChanged();
}
