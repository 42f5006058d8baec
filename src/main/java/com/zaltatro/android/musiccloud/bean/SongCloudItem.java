/*
 * Cloud list item wrapping one FolderEntity2 song and a selected flag.
 * CloudSyncSettings.updateSongCache reads both and uses the song's path as the cache key.
 */
package com.zaltatro.android.musiccloud.bean;

import com.zaltatro.android.common.entity.FolderEntity2;

public class SongCloudItem extends BaseCloudItem {
    private FolderEntity2 song;
    private boolean selected;

    public SongCloudItem() {
    }


    public boolean isSelected() {
        return this.selected;
    }

    public FolderEntity2 getSong() {
        return this.song;
    }

    public void setSong(FolderEntity2 song) {
        this.song = song;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
