package com.zaltatro.framework.musicfees;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.framework.mymusic.cloudtool.CloudMusicModel;

import java.util.List;

/**
 * The fee check of songs to be added to a cloud playlist: the listener adds the songs that may be
 * played to the list with the cloud model.
 */
public class CloudPlaylistFeeTask extends SongListFeeTask {
    private final CloudMusicModel model;
    private final Playlist playlist;

    public CloudPlaylistFeeTask(CloudMusicModel model, Playlist playlist, List<KGSong> songs) {
        super(songs, "play");
        this.model = model;
        this.playlist = playlist;
    }

    public CloudMusicModel getModel() {
        return model;
    }

    public Playlist getPlaylist() {
        return playlist;
    }
}
