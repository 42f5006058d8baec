/*
 * Cloud list item wrapping one playlist and a selected flag. CloudSyncSettings.updatePlaylistCache
 * reads both to add or remove the playlist's list id.
 */
package com.zaltatro.android.musiccloud.bean;

import com.zaltatro.android.common.entity.Playlist;

public class PlaylistCloudItem extends BaseCloudItem {
    private Playlist playlist;
    private boolean selected;

    public PlaylistCloudItem() {
    }

    public Playlist getPlaylist() {
        return this.playlist;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }
}
