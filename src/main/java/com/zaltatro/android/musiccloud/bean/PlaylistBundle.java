/*
 * Pairs a playlist with a list of SongTransParam track entries, exposed read-only through two
 * getters.
 */
package com.zaltatro.android.musiccloud.bean;

import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.framework.mymusic.cloudlist.SongTransParam;

import java.util.ArrayList;

public class PlaylistBundle {

    private Playlist playlist;
    private ArrayList<SongTransParam> tracks;

    public ArrayList<SongTransParam> getTracks() {
        return tracks;
    }

    public Playlist getPlaylist() {
        return playlist;
    }
}
