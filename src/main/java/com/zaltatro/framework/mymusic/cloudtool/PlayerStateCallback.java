package com.zaltatro.framework.mymusic.cloudtool;

import com.zaltatro.android.common.entity.Playlist;

/**
 * Posted on the EventBus when a new playlist's cloud add has ended: whether it reached the cloud,
 * and the playlist as it stands now.
 */
public class PlayerStateCallback {
    private final boolean success;
    private final Playlist playlist;

    public PlayerStateCallback(boolean success, Playlist playlist) {
        this.success = success;
        this.playlist = playlist;
    }

    public boolean isSuccess() {
        return success;
    }

    public Playlist getPlaylist() {
        return playlist;
    }
}
