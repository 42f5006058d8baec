/*
 * Wraps one Playlist given at construction and returns it unchanged from getPlaylist.
 */
package com.zaltatro.android.mymusic.playlist.importotherplaylist;

import com.zaltatro.android.common.entity.Playlist;

public class PlaylistHolder {
    private Playlist playlist;
    public PlaylistHolder(Playlist playlist){
        this.playlist = playlist;
    }
    public Playlist getPlaylist() {
        return playlist;
    }

}
