/*
 * Wraps a list of PlaylistSong objects; the getter returns the same list the constructor received,
 * so changes show through every reference.
 */
package com.zaltatro.framework.mymusic;

import com.zaltatro.android.common.entity.PlaylistSong;

import java.util.ArrayList;

public class PlaylistListHolder {
    private ArrayList<PlaylistSong> playlists;

    public PlaylistListHolder(ArrayList<PlaylistSong> playlists) {
        this.playlists = playlists;
    }

    public ArrayList<PlaylistSong> getPlaylists() {
        return this.playlists;
    }
}
