/*
 * Wraps one playlist fixed at construction, with a getter and no setter.
 */
package com.zaltatro.android.musiccloud.bean;

import com.zaltatro.android.common.entity.Playlist;

public class PlaylistHolder {

    private Playlist playlist;

    public PlaylistHolder(Playlist playlist) {
        this.playlist = playlist;
    }


    public Playlist getPlaylist() {
        return playlist;
    }
}
